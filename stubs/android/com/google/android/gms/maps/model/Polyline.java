// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API, not served
// here): a line the stand-in GoogleMap keeps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean clickable;
    private final List<PatternItem> pattern;

    /** Made by the stand-in GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
        this.clickable = options.isClickable();
        this.pattern = options.getPattern() == null ? null
                : Collections.unmodifiableList(new ArrayList<>(options.getPattern()));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }
}
