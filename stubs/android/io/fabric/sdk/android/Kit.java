// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served here): what Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
