/*
 * Holds a friend's name, avatar, user id, app-use string and checked flag, and flattens them into
 * a Parcel so they can travel in an Intent. toString returns the display name.
 */
package com.android.m6.guestlogin.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** A Zalo friend, handed to the invite screen. */
public class Item implements Parcelable {
    private final String displayName;
    private final String avatar;
    private final String userId;
    private final String usingApp;
    private final boolean checked;

    public Item(String displayName, String avatar, String userId, String usingApp, boolean checked) {
        this.displayName = displayName;
        this.avatar = avatar;
        this.userId = userId;
        this.usingApp = usingApp;
        this.checked = checked;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel exactly, since a Parcel
        // stores no field names.
        out.writeString(displayName);
        out.writeString(avatar);
        out.writeString(userId);
        out.writeString(usingApp);
        // The boolean goes as the int 1 or 0, and createFromParcel turns 1 back into true.
        out.writeInt(checked ? 1 : 0);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        public Item createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order in which
            // writeToParcel wrote the fields.
            return new Item(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
