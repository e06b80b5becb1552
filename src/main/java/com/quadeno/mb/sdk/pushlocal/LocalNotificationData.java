package com.quadeno.mb.sdk.pushlocal;

import java.util.List;

/**
 * The part of the bootstrap reply that holds the local pushes: local_push.data[] with the text and
 * the timer in seconds of each.
 */
public class LocalNotificationData {
    private LocalPush local_push;

    public LocalPush getLocal_push() {
        return local_push;
    }

    public static class LocalPush {
        private List<Item> data;

        public List<Item> getData() {
            return data;
        }
    }

    public static class Item {
        private String content;
        private long timer;

        public String getContent() {
            return content;
        }

        public long getTimer() {
            return timer;
        }
    }
}
