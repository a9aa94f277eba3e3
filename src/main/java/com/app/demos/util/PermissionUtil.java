/*
 * Asks a BaseUi activity for one runtime permission at a time, and only when it is not yet
 * granted. Every request uses code 200, so the activity's result handler must check the permission
 * names, not the code, to tell the requests apart.
 */
package com.app.demos.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.app.demos.base.BaseUi;

public class PermissionUtil {

    /**
     * Coarse location is checked first; fine location is requested only once coarse is granted.
     * One call asks for at most one permission, so a second call is needed for fine.
     */
    public static void  locationPermission(BaseUi baseUi){
        if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
        }else if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }
    }

    /**
     * Does nothing when the permission is already granted; the user's answer arrives later in the
     * result callback, not as a return value.
     */
    public static void  cameraPermission(BaseUi baseUi){
        if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.CAMERA}, 200);
        }
    }
    public static void  callPhonePermission(BaseUi baseUi){
        if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.CALL_PHONE}, 200);
        }
    }
    public static void  SDCardPermission(BaseUi baseUi){
        if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }
    }
    public static void  SMSPermission(BaseUi baseUi){
        if (ActivityCompat.checkSelfPermission(baseUi, Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(baseUi, new String[]{Manifest.permission.READ_SMS}, 200);
        }
    }
}
