package com.quadeno.mb.sdk.pushlocal;

/**
 * One local notification: its id, its text and its timer in milliseconds.
 */
public class LocalPushData {
    private int id;
    private String content;
    private long timer;

    public LocalPushData(int id, String content, long timer) {
        this.id = id;
        this.content = content;
        this.timer = timer;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }
}
