package com.renlelio.mkey.sof.utils.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renlelio.mkey.sof.entity.UserLogInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.config2.ConfigValues;
import app.mkey.sof.core.netutil.NetSession;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Uploads the key operations recorded so far (the user logs) as a zip to the CA backend's log
// upload (interface_url + "uploadLog", multipart field "log"),
// off the main thread, and forgets the entries that the server took. Stops itself afterwards.
public class LogTimeUploadService extends Service {
    private volatile boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            new Thread(this::upload, "mkey-log-upload").start();
        }
        return START_NOT_STICKY;
    }

    private void upload() {
        NetSession session = ServiceLocator.getProvider().getNetSession();
        List<UserLogInfo> logs = session.queryAllUserLogs();
        File zip = new File(getCacheDir(), "mkey_logs.zip");
        try {
            if (!logs.isEmpty()) {
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry("mkey_logs.txt"));
                    for (UserLogInfo log : logs) {
                        out.write((log + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    out.closeEntry();
                }
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("log", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip))
                        .build();
                String base = ConfigValues.interfaceUrl;
                Request request = new Request.Builder()
                        .url(base.endsWith("/") ? base + "uploadLog" : base + "/uploadLog").post(body).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        session.removeUserLogs(logs);
                    }
                }
            }
        } catch (Exception e) {
            // kept for the next upload
        } finally {
            zip.delete();
            running = false;
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
