// Stand-in for io.fabric.sdk.android.Fabric (Fabric, not served here). There is no crash-report
// service: setting up keeps nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
