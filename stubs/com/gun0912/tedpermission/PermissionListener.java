/*
 * Stand-in for the TedPermission 2.x library (com.gun0912.tedpermission), which no registry here
 * serves: only what DashboardActivity calls, written from its calls.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
