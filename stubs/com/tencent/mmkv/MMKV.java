// Stand-in for Tencent's MMKV key-value store, which ships as an AAR whose native library can't
// load on the JVM. It keeps each store (mmkvWithID) as a properties file under its root directory;
// having no native library, it never calls the LibLoader. A test sets systemLoadFails to act as a
// device whose system loader can't find the library: initialize(Context) then throws as the real one.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String sRootDir;
    public static boolean systemLoadFails;
    private final File mFile;

    private MMKV(File file) {
        mFile = file;
    }

    public static String initialize(Context context) {
        if (systemLoadFails) {
            throw new UnsatisfiedLinkError("couldn't find \"libmmkv.so\"");
        }
        return initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", null);
    }

    public static String initialize(String rootDir, LibLoader loader) {
        new File(rootDir).mkdirs();
        sRootDir = rootDir;
        return rootDir;
    }

    public static MMKV mmkvWithID(String id) {
        if (sRootDir == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        return new MMKV(new File(sRootDir, id));
    }

    public boolean decodeBool(String key, boolean def) {
        // Every decode reads the whole file again and every encode rewrites it, whereas MMKV
        // answers from the data it keeps mapped in memory; a change another process makes to the
        // file therefore shows up here on the next decode.
        String v = load().getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int def) {
        String v = load().getProperty(key);
        return v == null ? def : Integer.parseInt(v);
    }

    public String decodeString(String key, String def) {
        return load().getProperty(key, def);
    }

    public boolean encode(String key, boolean value) {
        return save(key, String.valueOf(value));
    }

    public boolean encode(String key, String value) {
        return save(key, value);
    }

    private Properties load() {
        Properties p = new Properties();
        if (mFile.isFile()) {
            try (InputStream in = new FileInputStream(mFile)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    private boolean save(String key, String value) {
        synchronized (MMKV.class) {
            Properties p = load();
            p.setProperty(key, value);
            try (OutputStream out = new FileOutputStream(mFile)) {
                p.store(out, null);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public interface LibLoader {
        void loadLibrary(String libName);
    }
}
