// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API, not served
// here): a marker the stand-in GoogleMap keeps. getIcon() is the stand-in's own read-back getter.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position is required in MarkerOptions.");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** No info window is drawn here. */
    public void showInfoWindow() {
    }
}
