/*
 * Parcelable wrapper for a string-keyed map. writeToParcel writes the entry count, then each key
 * followed by its value as a Serializable. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order into a new HashMap. A null map is written as count 0, so it comes
 * back as an empty map, not null.
 */
package com.braletor.eagle.base.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ParcelableMap implements Parcelable {

    /**
     * Public and replaceable, so the map may be null; writeToParcel handles that case.
     */
    public Map<String, Object> map;

    public ParcelableMap() {
        map = new HashMap<>();
    }


    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (map != null) {
            dest.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                // Each value must implement Serializable or this cast throws ClassCastException. A
                // null value passes the cast and is written as null.
                dest.writeSerializable((Serializable) entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    public ParcelableMap(Map<String, Object> map) {
        // Keeps the given reference rather than copying the map.
        this.map = map;
    }

    protected ParcelableMap(Parcel in) {
        int size = in.readInt();
        // Sized from the count just read. For example, {"a": 1} was written as 1, "a", 1 and
        // rebuilds a one-entry map.
        map = new HashMap<String, Object>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Object value = in.readSerializable();
            map.put(key, value);
        }
    }

    public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
        @Override
        public ParcelableMap createFromParcel(Parcel source) {
            return new ParcelableMap(source);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };

}
