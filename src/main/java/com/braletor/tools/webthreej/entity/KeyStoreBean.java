package com.braletor.tools.webthreej.entity;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One keystore file of KeyStoreUtils' folder: the name shown for it (the address its file name
 * ends with) and the file's absolute path.
 */
public class KeyStoreBean extends BaseModel {
    private String name;
    private String path;

    public KeyStoreBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
