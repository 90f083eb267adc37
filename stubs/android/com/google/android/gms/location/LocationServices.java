// Stand-in for com.google.android.gms.location.LocationServices (Google Play services Location,
// not served here): hands out the stand-in FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
