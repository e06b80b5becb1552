/*
 * Stand-in for Google Cloud Messaging (push): registration can't reach Google here. A sender id
 * gets a device token, the same for each sender id; none gives the service's error.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context ctx) {
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return "gcm-" + UUID.nameUUIDFromBytes(String.join(",", senderIds).getBytes());
    }
}
