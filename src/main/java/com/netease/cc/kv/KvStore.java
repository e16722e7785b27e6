/*
 * Static get and put helpers over MMKV that look up the store by file id on every call, plus the
 * loader MMKV can use to find its native library. MMKV must be initialised before any helper runs.
 */
package com.netease.cc.kv;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.io.File;

/**
 * Values kept in MMKV, one store per file name.
 */
public final class KvStore {

    public static boolean getBoolean(String file, String key, boolean def) {
        // Returns def when the key is absent.
        return MMKV.mmkvWithID(file).decodeBool(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        MMKV.mmkvWithID(file).encode(key, value);
    }

    public static String getString(String file, String key, String def) {
        return MMKV.mmkvWithID(file).decodeString(key, def);
    }

    public static void putString(String file, String key, String value) {
        MMKV.mmkvWithID(file).encode(key, value);
    }

    public static int getInt(String file, String key, int def) {
        return MMKV.mmkvWithID(file).decodeInt(key, def);
    }

    /**
     * Loads a native library by name, from the app's native library directory when the system
     * path lacks it.
     */
    public static class LibLoaderImpl implements MMKV.LibLoader {
        private final Context mContext;

        public LibLoaderImpl(Context context) {
            mContext = context;
        }

        @Override
        public void loadLibrary(String libName) {
            // Tries the system library path first.
            try {
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError e) {
                // For "mmkv", mapLibraryName gives "libmmkv.so" on Android, which is looked up in
                // nativeLibraryDir; if that load fails too, its UnsatisfiedLinkError propagates.
                System.load(new File(mContext.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(libName)).getPath());
            }
        }
    }
}
