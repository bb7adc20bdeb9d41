/*
 * Holds one named server environment (base URL, description, entry class name, and whether its URL
 * may be replaced by a user-defined one) as a serializable value that compares by name.
 */
package com.braletor.eagle.base.http.env;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 环境类
 */
public class Env implements Serializable {
    public String name;

    public String url;

    public String description;

    public String entryClass;

    public boolean modifiable;

    public Env(String name, String url, String description, String entryClass, boolean modifiable) {
        this.name = name;
        this.url = url;
        this.description = description;
        this.entryClass = entryClass;
        this.modifiable = modifiable;
    }

    @Override
    public boolean equals(Object obj) {
        // Two Env objects are equal when this name is non-empty and matches the other's name
        // ignoring case, so "Test" equals "test"; an Env with an empty name equals no Env, not
        // even itself.
        return obj instanceof Env ? (!TextUtils.isEmpty(this.name) && this.name.equalsIgnoreCase(((Env) obj).name)) : super.equals(obj);
    }

    @Override
    public String toString() {
        return "name:" + name + "----url:" + url + "----description:" + description + "----entryClass:" + entryClass;
    }

}
