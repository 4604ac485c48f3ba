/*
 * Callback receiving one of three outcomes of a permission request.
 */
package com.jalsanex.christmassong.permissionhelper;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
