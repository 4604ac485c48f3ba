package com.jalsanex.christmassong.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base activity that asks for runtime permissions and reports the outcome to the PermissionResult
 * passed with the latest request. A newer request replaces the callback of an earlier one.
 */
public class ActivityManagePermission extends AppCompatActivity{
    private PermissionResult permissionResult;
    private String[] permissionsAsk;
    private final int KEY_PERMISSION = 999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Check the permission is enabled
     *
     * @param permissionName pass the permission whose result has to be checked
     * @return returns the result high level permission(Granted or not)
     */
    public boolean isPermissionGranted(Context context, String permissionName) {
        // Below API 23 (M), permissions are granted at install, so this returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check permission is enabled
     *
     * @param permissionsName pass the permission whose result has to be checked
     * @return returns the result high level permission(Granted or not)
     */
    public boolean isPermissionsGranted(Context context, String[] permissionsName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            boolean isPermission = true;
            // Checks every entry without stopping at the first denial. An empty array yields true.
            for (String tmpPermissionsName : permissionsName) {
                int result = ActivityCompat.checkSelfPermission(context, tmpPermissionsName);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermission = false;
                }
            }
            return isPermission;
        }
    }

    /**
     * request the particular permission.
     *
     * @param permissionsName pass the permission which has to be requested.
     */
    private void internalRequestPermission(String[] permissionsName) {
        ArrayList<String> permissionList = new ArrayList<>();
        for (String tmpPermissionsName : permissionsName) {
            if (!isPermissionGranted(this, tmpPermissionsName)) {
                permissionList.add(tmpPermissionsName);
            }
        }
        // Already granted permissions are filtered out. When none remain, the callback fires at
        // once and no dialog is shown.
        if (permissionList.isEmpty()) {//if list are empty that means all permissions are granted
            if (permissionResult != null)
                permissionResult.permissionGranted();
        } else {
            //Ask for non granted permission
            String[] permissions = new String[permissionList.size()];
            permissions = permissionList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, KEY_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == KEY_PERMISSION) {
            List<String> deniedPermissions = new LinkedList<>();
            boolean isAllGranted = grantResults.length > 0;
            // grantResults and permissions are parallel arrays, so index i names the same
            // permission in both. An empty result array (an interrupted request) reports denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                    isAllGranted = false;
                }
            }
            if (permissionResult != null) {//isAllGranted true means all permission are granted
                if (isAllGranted) {
                    permissionResult.permissionGranted();
                } else {
                    //check for permanent denied permission
                    for (String permissionName : deniedPermissions) {
                        // After a denial, a false rationale flag means the user chose not to be
                        // asked again. One such permission is enough to report forever-denied
                        // instead of plain denied.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                            permissionResult.permissionForeverDenied();
                            return;
                        }
                    }
                    //Denied permission without checking never ask again.
                    permissionResult.permissionDenied();
                }
            }

        }
    }


    /**
     * Ask for one permission
     *
     * @param requestPermission defines request permission name
     * @param permissionResult  defines result of permission
     */
    public void askCompactPermission(String requestPermission, PermissionResult permissionResult) {
        // Wraps the single name in an array so both ask methods share one request path.
        permissionsAsk = new String[1];
        permissionsAsk[0] = requestPermission;
        this.permissionResult = permissionResult;
        internalRequestPermission(permissionsAsk);
    }

    /**
     * Ask for multiple permission
     *
     * @param requestPermissions defines request permissions name
     * @param permissionResult   defines result of permission
     */
    public void askCompactPermissions(String[] requestPermissions, PermissionResult permissionResult) {
        permissionsAsk = requestPermissions;
        this.permissionResult = permissionResult;
        internalRequestPermission(permissionsAsk);
    }

    /**
     * open app settings screen
     *
     * @param context define context of activity
     */
    public void openSettingsApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

}
