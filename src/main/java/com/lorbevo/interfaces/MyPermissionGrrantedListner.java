/*
 * Callback reporting whether every permission was granted, along with the request's code.
 */
package com.lorbevo.interfaces;

public interface MyPermissionGrrantedListner {
    void isAllPermissionGranted(boolean isGranted, int requestCode);
}
