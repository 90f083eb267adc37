// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API, not
// served here): a marker image, either a bitmap or a drawable resource. getBitmap() and
// getResourceId() are the stand-in's own read-back getters.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
