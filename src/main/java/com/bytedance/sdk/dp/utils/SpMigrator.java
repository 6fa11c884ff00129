package com.bytedance.sdk.dp.utils;

import com.nativekv.NativeKV;

/**
 * Names the NativeKV store that takes over a SharedPreferences file of the same name, so the
 * file's entries can be imported into it.
 */
public class SpMigrator {

    private final String name;

    private SpMigrator(String name) {
        this.name = name;
    }

    public static SpMigrator create(String name) {
        return new SpMigrator(name);
    }

    /** The NativeKV store named like the SharedPreferences file; NativeKV must be initialised. */
    public NativeKV getStore() {
        return NativeKV.mmkvWithID(name);
    }
}
