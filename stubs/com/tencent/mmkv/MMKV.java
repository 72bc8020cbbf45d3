// Stand-in for Tencent MMKV (its native library cannot load here): a small key-value store of strings,
// one properties file per ID under <filesDir>/mmkv, rewritten on every change.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                values.clear();
            }
        }
    }

    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    /**
     * The mode and cryptKey are ignored in this stub: values are written as plain properties text
     * with no locking between processes, unlike MMKV, which encrypts with a non-null cryptKey and
     * keeps MULTI_PROCESS_MODE instances in step across processes.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (instances) {
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public synchronized boolean encode(String key, String value) {
        if (key == null) return false;
        if (value == null) values.remove(key);
        else values.setProperty(key, value);
        return save();
    }

    public synchronized String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        if (key == null) return defaultValue;
        return values.getProperty(key, defaultValue);
    }

    /** The keys held, or null when there are none (as MMKV answers). */
    public synchronized String[] allKeys() {
        return values.isEmpty() ? null : values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized void remove(String key) {
        if (key != null && values.remove(key) != null) save();
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
