/*
 * Exposes two permission name strings as compile-time constants in a nested permission class.
 */
package com.Lorbevo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.Lorbevo.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
