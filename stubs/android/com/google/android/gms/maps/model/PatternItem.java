// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Maps Android API, not served
// here): one piece of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    PatternItem() {
    }
}
