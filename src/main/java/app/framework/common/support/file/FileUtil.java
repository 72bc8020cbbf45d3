package app.framework.common.support.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * Files and folders: reading, writing, copying, deleting and measuring them.
 */
public class FileUtil {

    /** the text of file, read as UTF-8 */
    public static String readString(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        }
    }

    /** writes text to path as UTF-8, replacing what was there */
    public static void writeString(String path, String text) throws IOException {
        ensureFile(path);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** makes the file at path and its folders if they are missing */
    public static File ensureFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static void copy(String from, String to) throws IOException {
        ensureFile(to);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    public static long length(File file) {
        return file == null ? 0 : file.length();
    }

    /** deletes file, or a folder with everything in it */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** empties the folder and removes it */
    public static boolean deleteDir(File dir) {
        return delete(dir);
    }

    /** bytes in the folder and all below it */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 0 gives "0B", 2048 gives "2.00KB", and so on up to GB */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The path a file picker answered with: its "path" extra, or else the path of its data uri.
     */
    public static String getPathFromResult(Activity activity, Intent data) {
        if (data == null) {
            return null;
        }
        String path = data.getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        Uri uri = data.getData();
        return uri == null ? null : uri.getPath();
    }
}
