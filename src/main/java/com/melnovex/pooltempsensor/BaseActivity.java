/*
 * Base activity that gives subclasses coarse-location permission helpers and typed access to the
 * application object. onCreate stores the activity in thisActivity, which both permission helpers
 * pass to the support library, so they must only run after super.onCreate has been called.
 */
package com.melnovex.pooltempsensor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.melnovex.pooltempsensor.app.MelnoVexApplication;

public class BaseActivity extends AppCompatActivity {
    protected Activity             thisActivity;

    //   request codes
    protected final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0x03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity  = this;
    }

    ///////////////////  Permissions utilities /////////
    protected boolean hasAccessCoarseLocationPermission() {
        // Only checks the current grant state and never asks the user.
        return ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestPermissionToAccessCoarseLocation() {
        // Here, thisActivity is the current activity
        ActivityCompat.requestPermissions(thisActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
    }

    /**
     * The cast fails unless the manifest declares MelnoVexApplication as the application
     * class.
     */
    public MelnoVexApplication app() {
        return (MelnoVexApplication) getApplication();
    }
}
