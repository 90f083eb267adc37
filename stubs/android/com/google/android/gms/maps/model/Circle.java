// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API, not served here):
// a circle the stand-in GoogleMap keeps, changed in place by its setters.
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final float strokeWidth;
    private double radius;
    private int strokeColor;
    private int fillColor;

    /** Made by the stand-in GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }
}
