/*
 * Manages one applet's unpacked package in app storage. It reads plugin.json to decide the load
 * mode and to build the entry page path, and it replaces the whole package from a downloaded zip.
 * Every reader calls getPluginJson, which parses the file again on each call, so results follow
 * the latest install.
 */
package app.platform.ejs.epth5.loader;

import android.text.TextUtils;

import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.epth5.bean.PluginJsonBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.common.AppContext;

/**
 * 一个小程序的本地包：files/epth5/&lt;appid&gt;[_debug]/，包内 plugin.json 给出入口、加载方式与版本
 */
public class PluginConfig {
    private final File dir;

    /**
     * Release and debug packages of the same applet live in separate directories because of the
     * _debug suffix.
     */
    public PluginConfig(String appId, boolean debug) {
        dir = new File(AppContext.getApplication().getFilesDir(), "epth5/" + appId + (debug ? "_debug" : ""));
    }

    public boolean hasLocalPackage() {
        return new File(dir, "plugin.json").isFile();
    }

    /**
     * 包内的 plugin.json；没有本地包或无法解析时为 null
     */
    public PluginJsonBean getPluginJson() {
        File file = new File(dir, "plugin.json");
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, PluginJsonBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isAutoLoad() {
        PluginJsonBean bean = getPluginJson();
        // A missing package or a blank loadMode counts as automatic, so only an explicit other
        // value turns auto loading off.
        return bean == null || TextUtils.isEmpty(bean.loadMode) || "auto".equals(bean.loadMode);
    }

    public boolean isLocalLoad() {
        PluginJsonBean bean = getPluginJson();
        return bean != null && "local".equals(bean.loadMode);
    }

    /**
     * 入口页面的本地路径：地址中带页面路径时打开该页，否则打开 plugin.json 的入口；查询串原样保留
     */
    public String getEntryPath(Epth5Bean epth5Bean) {
        PluginJsonBean bean = getPluginJson();
        if (bean == null) {
            return "";
        }
        Epth5UriBean uri = epth5Bean == null ? null : epth5Bean.epth5UriBean;
        // A page path of "/" is treated as no page. Example: path /pages/a.html with query x=1
        // gives <dir>/pages/a.html?x=1, and no path with entry index.html gives <dir>/index.html.
        String page = uri != null && !TextUtils.isEmpty(uri.path) && !"/".equals(uri.path)
                ? uri.path : "/" + bean.entry;
        String path = dir.getAbsolutePath() + page;
        if (uri != null && !TextUtils.isEmpty(uri.query)) {
            path += "?" + uri.query;
        }
        return path;
    }

    /**
     * 用下载的压缩包替换本地包；包内路径不得跳出包目录
     */
    public void install(InputStream zip) throws IOException {
        // Extraction goes into a sibling <name>.tmp directory, and the live package is deleted
        // only after every entry has been written, so a failure while unpacking leaves the old
        // package in place.
        File tmp = new File(dir.getParentFile(), dir.getName() + ".tmp");
        deleteDir(tmp);
        // The trailing separator stops a sibling such as <name>.tmpx from passing the prefix test
        // below.
        String root = tmp.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(zip)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(tmp, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("illegal entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created for each file because an archive may list a file
                // before its directory entry, or without one.
                out.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        deleteDir(dir);
        if (!tmp.renameTo(dir)) {
            throw new IOException("cannot install " + dir);
        }
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
