/*
 * Returns a random UUID that the first call writes to the INSTALLATION file; every later call
 * reads it back, so the id lasts until the app's data is cleared.
 */
package com.android.m6.guestlogin.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** The installation id: made once, kept in a file of the app's files folder. */
public class M6_Installation {
    private static final String FILE = "INSTALLATION";

    /**
     * Synchronized, so two first calls made at once cannot each write a different UUID.
     */
    public static synchronized String id(Context ctx) {
        File file = new File(ctx.getFilesDir(), FILE);
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
