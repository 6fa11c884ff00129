package com.bytedance.sdk.dp.utils;

import com.nativekv.NativeKV;

/**
 * A named, persistent key-value store of the SDK, kept in the NativeKV store of the same name. The
 * NativeKV store is looked up on each call, so a store made before init works once NativeKV is
 * initialised at the start of init.
 */
public class KeyValueStore {

    private final String name;

    public KeyValueStore(String name) {
        this.name = name;
    }

    private NativeKV kv() {
        return NativeKV.mmkvWithID(name);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return kv().getString(key, defValue);
    }

    public int getInt(String key) {
        return kv().getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return kv().getLong(key, defValue);
    }

    /** Stores the text; null removes the key. */
    public void put(String key, String value) {
        kv().putString(key, value);
    }

    public void put(String key, int value) {
        kv().putInt(key, value);
    }

    public void put(String key, long value) {
        kv().putLong(key, value);
    }
}
