// Stand-in for com.crashlytics.android.Crashlytics (served by no registry), the crash-reporting kit
// SplashActivity hands to Fabric.with. It reports nothing and installs no handler: crashes go to
// the default handler as they would without it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
