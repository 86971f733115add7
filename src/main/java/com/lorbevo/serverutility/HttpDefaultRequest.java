package com.lorbevo.serverutility;

// Only declared as a field type (SplashScreen); nothing calls it, HttpRequest does the requests.
public class HttpDefaultRequest {
}
