// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (GCM), which
// is not served and whose service no longer runs. It is a stand-in: register() gives a token made
// from the sender id and the app's package instead of asking a push service. Only the members the
// app calls are here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** Blocking, like the real call: run it off the main thread. Same input, same token. */
    public String register(String... senderIds) throws IOException {
        // Never throws here; the real call throws IOException when offline.
        String key = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
        return "stub-" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
