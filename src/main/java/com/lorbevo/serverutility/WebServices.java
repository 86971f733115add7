/*
 * Holds the API address in a non-final static field, so code may reassign it at runtime.
 */
package com.lorbevo.serverutility;

public class WebServices {

    // The one API address. The system property "lorbevo.api" points it elsewhere (e.g. a local
    // server); without it the production address is used.
    public static String baseUrl = System.getProperty("lorbevo.api", "https://sms-service.example/webservice/api.php");
}
