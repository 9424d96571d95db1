// Stand-in for Fabric's io.fabric.sdk.android.Kit (the library is served by no registry):
// the type of a service handed to Fabric.with, such as Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
