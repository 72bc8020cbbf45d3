package com.renlelio.mkey.sof.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.mkey.bridge.MKeyManager;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The soft key's records in the app's storage (SharedPreferences "renlelio_mkey"): the device
// (MKeyInfo), its applications (AppInfo) and containers (ContainerInfo), and, for the device side,
// each application's PIN record and each container's keys and certificates. The methods keep the
// meaning the app's key logic gives them at its call sites.
public class SoftKeyStore implements MKeyManager {
    private final SharedPreferences prefs;
    private final Map<String, String> memory = new HashMap<>();
    private final Gson gson = new Gson();

    public SoftKeyStore(Context context) {
        prefs = context == null ? null : context.getSharedPreferences("renlelio_mkey", Context.MODE_PRIVATE);
    }

    // ---- plain storage
    synchronized String get(String key) {
        return prefs != null ? prefs.getString(key, null) : memory.get(key);
    }

    synchronized void put(String key, String value) {
        if (prefs != null) {
            if (value == null) {
                prefs.edit().remove(key).commit();
            } else {
                prefs.edit().putString(key, value).commit();
            }
        } else if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
    }

    synchronized List<String> keys(String prefix) {
        List<String> out = new ArrayList<>();
        for (String key : prefs != null ? prefs.getAll().keySet() : memory.keySet()) {
            if (key.startsWith(prefix)) {
                out.add(key.substring(prefix.length()));
            }
        }
        return out;
    }

    <T> T read(String key, Class<T> type) {
        String json = get(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    void write(String key, Object value) {
        put(key, value == null ? null : gson.toJson(value));
    }

    private static String containerKey(String appName, String containerName) {
        return "container:" + appName + "|" + containerName;
    }

    // ---- MKeyManager
    @Override
    public ContainerInfo findContainer(String appName, String containerName) {
        return read(containerKey(appName, containerName), ContainerInfo.class);
    }

    /** Caches the PIN of the application. */
    @Override
    public boolean openContainer(String appName, String pin) {
        AppInfo app = getAppInfo(appName);
        if (app == null) {
            return false;
        }
        app.setPin(pin);
        app.setPinCacheTimeST(new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT).format(new java.util.Date()));
        updateApp(app);
        return true;
    }

    /** Removes the application's record. */
    @Override
    public int removeContainer(String appName) {
        write("app:" + appName, null);
        return 0;
    }

    /** Marks the device as uploaded to the CA. */
    @Override
    public boolean isLocked(String mKeyId, int uploaded) {
        MKeyInfo info = getMKeyInfo();
        info.setIsUpload(uploaded);
        saveMKeyInfo(info);
        return true;
    }

    /** Removes the application's container records; the number removed. */
    @Override
    public int getRetryCount(String appName) {
        int removed = 0;
        for (String key : keys("container:" + appName + "|")) {
            write("container:" + appName + "|" + key, null);
            removed++;
        }
        return removed;
    }

    @Override
    public List<ContainerInfo> listContainers(String appName) {
        List<ContainerInfo> out = new ArrayList<>();
        for (String name : keys("container:" + appName + "|")) {
            out.add(findContainer(appName, name));
        }
        return out;
    }

    /** Stores the application number the CA gave, with the upload flag. */
    @Override
    public int createContainer(String appName, int uploaded, String applicationNo) {
        AppInfo app = getAppInfo(appName);
        if (app == null) {
            return -1;
        }
        app.setApplicationNo(applicationNo);
        app.setAppIsUpload(uploaded);
        return updateApp(app);
    }

    /** Records whether the application's PIN is set. */
    @Override
    public boolean isDefault(String appName, int pinSet) {
        AppInfo app = getAppInfo(appName);
        if (app == null) {
            return false;
        }
        app.setIsPinSet(pinSet);
        updateApp(app);
        return true;
    }

    /** Whether the container exists. */
    @Override
    public boolean verifyPassword(String appName, String containerName) {
        return findContainer(appName, containerName) != null;
    }

    /** Records the device status (0 normal, 1 locked, 2 revoked). */
    @Override
    public boolean isEnabled(String mKeyId, int status) {
        MKeyInfo info = getMKeyInfo();
        info.setmKeyStatus(status);
        saveMKeyInfo(info);
        return true;
    }

    /** Removes one container's record. */
    @Override
    public int changePassword(String appName, String containerName) {
        write(containerKey(appName, containerName), null);
        return 0;
    }

    @Override
    public int updateApp(AppInfo appInfo) {
        write("app:" + appInfo.getAppName(), appInfo);
        return 0;
    }

    @Override
    public boolean appExists(String appName) {
        return getAppInfo(appName) != null;
    }

    @Override
    public int saveContainer(ContainerInfo containerInfo) {
        if (containerInfo.getAppName() == null || containerInfo.getContainerName() == null) {
            return -1;
        }
        write(containerKey(containerInfo.getAppName(), containerInfo.getContainerName()), containerInfo);
        return 0;
    }

    @Override
    public AppInfo getAppInfo(String appName) {
        AppInfo app = read("app:" + appName, AppInfo.class);
        SoftCryptoDevice.DevApp pin = read("dev.app:" + appName, SoftCryptoDevice.DevApp.class);
        if (app != null && pin != null) {
            app.setRemainRetryCount(pin.retryLeft);
        }
        return app;
    }

    /** The device record, made with a new id on first use. */
    @Override
    public synchronized MKeyInfo getMKeyInfo() {
        MKeyInfo info = read("mkey", MKeyInfo.class);
        if (info == null) {
            info = new MKeyInfo();
            info.setmKeyId(UUID.randomUUID().toString().replace("-", ""));
            saveMKeyInfo(info);
        }
        return info;
    }

    @Override
    public int saveMKeyInfo(MKeyInfo mKeyInfo) {
        write("mkey", mKeyInfo);
        return 0;
    }

    /** Records the application's status (0 normal, 1 stopped, 2 cancelled). */
    @Override
    public boolean hasPermission(String appName, int status) {
        AppInfo app = getAppInfo(appName);
        if (app == null) {
            return false;
        }
        app.setAppStatus(status);
        updateApp(app);
        return true;
    }

    /** Updates a container: certificate number, certificate presence and the two-party number; -1 keeps a value. */
    @Override
    public boolean configureAccess(String appName, String containerName, long certNo, int certExists, String thresholdNo) {
        ContainerInfo info = findContainer(appName, containerName);
        if (info == null) {
            return false;
        }
        if (certNo >= 0) {
            info.setCertNo(certNo);
        }
        if (certExists >= 0) {
            info.setIsCertExist(certExists);
        }
        if (thresholdNo != null && !thresholdNo.isEmpty()) {
            info.setThresholdNo(thresholdNo);
        }
        return saveContainer(info) == 0;
    }

    @Override
    public int registerApp(AppInfo appInfo) {
        return updateApp(appInfo);
    }

    /** Whether the device record exists. */
    @Override
    public boolean isInitialized() {
        return get("mkey") != null;
    }

    /** Stores the container's certificate change flag. */
    @Override
    public boolean authenticate(String appName, String containerName, int changeFlag) {
        ContainerInfo info = findContainer(appName, containerName);
        if (info == null) {
            return false;
        }
        info.setCertChangeFlag(changeFlag);
        return saveContainer(info) == 0;
    }

    /** Marks the container's certificate as imported. */
    @Override
    public boolean setPin(String appName, String containerName, int imported) {
        ContainerInfo info = findContainer(appName, containerName);
        if (info == null) {
            return false;
        }
        info.setIsCertImport(imported);
        return saveContainer(info) == 0;
    }
}
