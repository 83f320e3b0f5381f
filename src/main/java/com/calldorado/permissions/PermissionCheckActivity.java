package com.calldorado.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calldorado.analytics.StatsReceiver;

import java.util.ArrayList;

/**
 * Asks for the permissions caller ID needs (phone, contacts, call log) that are not granted yet,
 * reports the answers (CalldoradoPermissionHandler.sendCallback) and logs them as stats.
 */
public class PermissionCheckActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 2804;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            finish();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> events = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            events.add("permission_" + permissions[i].substring(permissions[i].lastIndexOf('.') + 1).toLowerCase()
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "_granted" : "_denied"));
        }
        StatsReceiver.logPermissionEvents(this, events);
        CalldoradoPermissionHandler.sendCallback(permissions, grantResults);
        finish();
    }
}
