/*
 * Downloads one file on a background thread into the app's private download folder, in a subfolder
 * per attachguid, and opens it in another app through the file provider. onCreate picks the file
 * name and target, then treats an existing file as done, starts at once with autostart, or waits
 * for a tap. The thread writes to a .part file, posts progress and the outcome to the main thread
 * through one handler, and renames the file into place only when complete. onDestroy sets
 * cancelled to stop the copy loop.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quaralia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.file.FileProviderHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into the app's download folder, shows the progress and opens the file.
 * A file already downloaded is not fetched again unless redownload is asked for.
 */
public class DownloadActivity extends Activity {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView stateText;
    private Button openButton;
    private File target;
    /**
     * Written on the main thread in onDestroy and read by the download thread, hence volatile.
     */
    private volatile boolean cancelled;

    public static void go(Context context, String attachGuid, String url, String fileName, String type,
                          boolean redownload, boolean autoOpen, boolean autoStart, String previewUrl) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("attachguid", attachGuid);
        intent.putExtra("url", url);
        intent.putExtra("filename", fileName);
        intent.putExtra("type", type);
        intent.putExtra("redownload", redownload);
        intent.putExtra("autoopen", autoOpen);
        intent.putExtra("autostart", autoStart);
        intent.putExtra("previewurl", previewUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("filename");
        // Without a name, the last path segment is used: path /files/report.pdf gives report.pdf.
        // File.getName keeps only the part after any separator, and "." or ".." are dropped so the
        // target is not a directory path.
        if (TextUtils.isEmpty(fileName) && url != null) {
            String last = Uri.parse(url).getLastPathSegment();
            fileName = last == null ? null : new File(last).getName();
            if ("..".equals(fileName) || ".".equals(fileName)) {
                fileName = null;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "download";
        }
        String guid = intent.getStringExtra("attachguid");
        // Each attachment gets its own folder, so equal names do not collide; files without a guid
        // share the download folder.
        File dir = new File(getFilesDir(), TextUtils.isEmpty(guid) ? "download" : "download/" + guid);
        target = new File(dir, fileName);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(fileName);
        root.addView(name);
        stateText = new TextView(this);
        root.addView(stateText);
        openButton = new Button(this);
        openButton.setText(R.string.file_view);
        openButton.setEnabled(false);
        openButton.setOnClickListener(v -> openFile());
        root.addView(openButton);
        setContentView(root);

        boolean redownload = intent.getBooleanExtra("redownload", false);
        // An existing file counts as complete because the thread only renames a finished .part
        // into place; redownload fetches it again.
        if (target.exists() && !redownload) {
            onDownloaded();
        } else if (intent.getBooleanExtra("autostart", false)) {
            download(url);
        } else {
            // without autostart the download waits for a tap on the state line
            stateText.setText("↓");
            stateText.setOnClickListener(v -> {
                // The listener is removed first so a second tap cannot start a second thread.
                stateText.setOnClickListener(null);
                download(url);
            });
        }
    }

    private void download(String url) {
        if (TextUtils.isEmpty(url)) {
            stateText.setText(R.string.data_error);
            return;
        }
        stateText.setText("0%");
        new Thread(() -> {
            // Bytes go to a side file, so an interrupted download leaves nothing under the real
            // name.
            File part = new File(target.getPath() + ".part");
            try {
                target.getParentFile().mkdirs();
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                ResponseBody body = response.body();
                // A non-success status or a missing body ends in the catch block below, which
                // deletes the part file and shows the error text.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    throw new java.io.IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // contentLength is -1 when the server sends no length, and then no
                        // percentage is shown. 4096 of 8192 bytes gives 4096*100/8192 = 50;
                        // computing the product in long keeps it from overflowing on large files.
                        if (total > 0) {
                            final int percent = (int) (done * 100 / total);
                            // View changes are posted to the main looper because this code runs on
                            // the download thread.
                            main.post(() -> stateText.setText(percent + "%"));
                        }
                    }
                }
                // A cancelled copy or a failed rename discards the part file and reports nothing.
                if (cancelled || !part.renameTo(target)) {
                    part.delete();
                    return;
                }
                main.post(this::onDownloaded);
            } catch (Exception e) {
                part.delete();
                main.post(() -> stateText.setText(getString(R.string.toast_data_get_error)));
            }
        }).start();
    }

    private void onDownloaded() {
        stateText.setText("100%");
        openButton.setEnabled(true);
        if (getIntent().getBooleanExtra("autoopen", false)) {
            openFile();
        }
    }

    private void openFile() {
        String ext = MimeTypeMap.getFileExtensionFromUrl(target.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent view = new Intent(Intent.ACTION_VIEW);
        // Handed to other apps through the app's file provider: a file:// uri would not leave the app.
        view.setDataAndType(FileProvider.getUriForFile(this, FileProviderHolder.authority, target), mime == null ? "*/*" : mime);
        // Lets the receiving app read the content uri.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (Exception e) {
            stateText.setText(getString(R.string.file_view) + ": " + target.getName());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the copy loop at its next read; the thread then deletes the part file.
        cancelled = true;
        super.onDestroy();
    }
}
