/*
 * Holds an event button's timestamp, link and index exactly as given, plus an icon resource id
 * that is set later through setImgresource.
 */
package com.android.m6.guestlogin.model;

/** One event button from the server, with the icon chosen for it. */
public class Item {
    private final String timestamp;
    private final String link;
    private final String index;
    /**
     * Not final and not set by the constructor, so it reads 0 until setImgresource runs.
     */
    private int imgresource;

    public Item(String show, String timestamp, String link, String index) {
        this.timestamp = timestamp;
        this.link = link;
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public String getLink() {
        return link;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getImgresource() {
        return imgresource;
    }

    public void setImgresource(int imgresource) {
        this.imgresource = imgresource;
    }
}
