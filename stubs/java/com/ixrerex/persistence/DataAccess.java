package com.ixrerex.persistence;

import android.content.Context;

import com.ixrerex.commons.PersistWith;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the identity-verification vendor SDK's DataAccess (not obtainable): keeps one instance of each model class, under its PersistWith name, for the app's process. */
public class DataAccess {

    private static final Map<String, Object> store = new HashMap<>();

    private static String key(Class<?> type) {
        PersistWith name = type.getAnnotation(PersistWith.class);
        return name != null ? name.value() : type.getName();
    }

    public static synchronized <T> T load(Context context, Class<T> type) {
        return type.cast(store.get(key(type)));
    }

    public static synchronized <T> void update(Context context, Class<T> type, T model) {
        store.put(key(type), model);
    }

    public static synchronized void delete(Context context, Class<?>... types) {
        for (Class<?> type : types) {
            store.remove(key(type));
        }
    }
}
