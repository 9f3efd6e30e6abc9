/*
 * Checks and requests the fine location permission and tells whether any location provider is on.
 * These are plain helpers on one object that keeps no state of its own.
 */
package com.pridaro

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    fun isAccessFineLocationGranted(context: Context): Boolean {
        // The result is compared against PERMISSION_GRANTED, so a denied permission and one never
        // asked for both give false.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Returns at once. The user's answer arrives later in the activity's
     * onRequestPermissionsResult, tagged with this requestCode.
     */
    fun requestAccessFineLocationPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            requestCode
        )
    }
}
