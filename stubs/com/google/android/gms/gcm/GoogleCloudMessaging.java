// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is served by no
// registry). It cannot reach Google: register() returns a token made on this device (a random UUID).
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * Declared like the real one, which throws IOException when the service cannot be reached.
     */
    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
