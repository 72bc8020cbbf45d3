/*
 * Runs a background thread that gathers record events from a shared queue into one in-memory JSON
 * object, saves it to records.log, and moves full or forced snapshots into a second folder for
 * upload. Producers add RecordsModel items to pendingQueue and call wakeUp. run drains the queue
 * under queueLock, merging WRITE items into records and sending UPLOAD or FLUSH items to the
 * upload paths. A timer started in run also takes queueLock, then saves records and either rotates
 * the log or prunes old files, so both paths in this class hold that lock when they touch records.
 * Rotated snapshots are named by the current millisecond and uploaded at once; they are deleted on
 * success and otherwise left for uploadFailedFiles to retry.
 */
package dailyrecords.worker;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.quaralia.dailyrecords.RecordConstants;
import com.quaralia.dailyrecords.RecordsConfig;
import com.quaralia.dailyrecords.model.RecordsModel;
import com.quaralia.dailyrecords.model.WriteAction;
import com.quaralia.dailyrecords.provider.IDailyRecordServiceProvider;
import com.quaralia.dailyrecords.restapi.UploadApiCall;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.DeviceInfo;
import app.common.device.KeyboardUtil;
import app.common.util.MessageTipUtil;
import app.framework.common.support.file.FileUtil;
import app.network.callback.ResultCallback;
import log.core.Logger2;
import service.locator.ServiceLocator;

/**
 * 日志写入线程
 * 特性：
 * - 定时flush
 * - 上传过期自动补传
 */
public class DailyRecordsWriter extends Thread {

    /**
     * Shared with producers; run polls it, and wakeUp must be called after adding an item so a
     * waiting loop resumes.
     */
    public final ConcurrentLinkedQueue<RecordsModel> pendingQueue;
    public final RecordsConfig config;

    /**
     * Looked up once; when present it can take over WRITE actions through overrideRecordWriting,
     * which skips local writing.
     */
    public final IDailyRecordServiceProvider dailyRecordService;

    // ==================== 路径常量 ====================
    public final static String recordsDir = AppContext.getApplication().getFilesDir().getAbsolutePath() + File.separator + "dailyRecords";
    /**
     * Holds rotated snapshots awaiting upload; a file stays here until uploadFile gets a success
     * response or finds it at most 2 bytes long.
     */
    public final static String failedRecordsDir = AppContext.getApplication().getFilesDir().getAbsolutePath() + File.separator + "dailyRecordsFail";

    /**
     * Aggregate since the last rotation: count objects per platform, arrays of JSON entries per
     * key, and a "during" string; replaced by a new object on rotation and restored from
     * records.log at startup.
     */
    public JsonObject records;
    public final Gson gson;

    /**
     * Used for wait/notify between producers and the loop, and also to keep the periodic flush
     * from running while a model is handled.
     */
    public final Object queueLock = new Object();
    // ==================== 运行状态 ====================
    public volatile boolean running = true;
    /**
     * True while the loop holds work; wakeUp sends a notify only when this is false.
     */
    public volatile boolean busy;

    // ==================== 时间控制 ====================

    public long sessionStartTime = 0;
    /**
     * Millisecond time of the last forced rotation by flushNow; 0 lets the first call through.
     */
    public long lastUploadNowTime = 0;

    public DailyRecordsWriter(ConcurrentLinkedQueue<RecordsModel> pendingQueue,
                              RecordsConfig config) {
        this.dailyRecordService = ServiceLocator.findService(IDailyRecordServiceProvider.class);
        this.pendingQueue = pendingQueue;
        this.config = config;
        this.records = new JsonObject();
        this.gson = new Gson();
    }

    private void periodicFlush(Long time) throws Exception {
        // "during" is the elapsed milliseconds since session start; e.g. a start at 1,000 and a
        // flush at 61,000 give "60000".
        records.addProperty("during", String.valueOf(System.currentTimeMillis() - sessionStartTime));

        File recordsFiles = new File(recordsDir + File.separator + "records.log");
        saveRecords(records, recordsFiles);
        // With upload allowed, records.log is rotated only once it exceeds mMaxFile; otherwise
        // nothing leaves the device, so only pruning runs.
        if (isUploadAllowed()) {
            rotateLogIfFull();
        }else {
            cleanOldLogs();
        }
    }

    private Object getMaxFileMessage()
    {
        // mMaxFile is in bytes; this text is logged on every rotation, forced ones included.
        return "文件超过" + " " + config.mMaxFile + "B" + "，上传文件";
    }

    // ==================== 运行主循环 ====================

    @Override
    public void run() {
        super.run();

        // With recording turned off the thread ends here, before the timer or the loop start, so
        // queued models are never drained.
        if (!config.isOpenDailyRecords) {
            return;
        }

        sessionStartTime = System.currentTimeMillis();
        // 初始化时恢复records.log
        loadRecords();
        // 启动时仅检查一次过期
        uploadIfExpired();

        // 定时 periodicFlush（配置的 mUploadTime）
        Observable.interval(0L, config.mUploadTime, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(time -> {
                    synchronized (queueLock) {
                        try {
                            periodicFlush(time);
                        } catch (Exception e) {
                            // The exception is printed and swallowed so one failed tick does not
                            // end the interval subscription.
                            e.printStackTrace();
                        }
                    }
                });

        //主循环
        while (running) {
            // Holding queueLock across poll and handleModel keeps a timer flush from interleaving
            // with a write.
            synchronized (queueLock) {
                busy = true;
                try {
                    RecordsModel model = pendingQueue.poll();
                    if (model == null) {
                        busy = false;
                        // wait releases queueLock, letting the timer and wakeUp in; after waking
                        // the loop polls again, so a spurious wake just finds the queue empty and
                        // waits once more.
                        queueLock.wait();
                        busy = true;
                        continue;
                    }

                    handleModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    busy = false;
                }
            }
        }
    }

    public void wakeUp() {
        synchronized (queueLock) {
            // A notify matters only while the loop waits; when busy is still true the loop has not
            // yet waited, and it polls the queue again before it does, so the new item is still
            // seen.
            if (!busy) {
                queueLock.notify();
            }
        }
    }

    // ==================== 初始化 ====================

    // 初始化时恢复
    public final void loadRecords() {
        try {
            File recordsFile = new File(recordsDir + File.separator + "records.log");
            // A missing file keeps the empty object from the constructor; unreadable or non-object
            // content is ignored the same way.
            if (recordsFile.exists()) {
                String json = FileUtil.readString(recordsFile);
                records = JsonParser.parseString(json).getAsJsonObject();
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    // 恢复上传
    public final void uploadIfExpired() {
        // Holds the millisecond time of the last successful upload, written by uploadFile.
        String timeStr = ConfigStore.INSTANCE.getString("dailyRecordsUploadTimeKey");
        long nowTime = System.currentTimeMillis();
        long dbtime = nowTime;
        // On first run the current time is stored and dbtime equals nowTime, so the difference is
        // 0 and nothing is forced.
        if (TextUtils.isEmpty(timeStr)) {
            ConfigStore.INSTANCE.putString("dailyRecordsUploadTimeKey", String.valueOf(nowTime));
        } else {
            try {
                dbtime = Long.parseLong(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 超过最大天数未上传 → 强制上传
        if (nowTime - dbtime > config.mUploadMaxDay * 24f * 60f * 60f * 1000.0f) {
            uploadFailedFiles();
        }
    }

    // 上传校验
    public final boolean isUploadAllowed() {
        int netState = KeyboardUtil.getNetworkType(AppContext.getApplication());
        int condition = config.mUploadCondition;
        // Each condition sets a minimum network type; e.g. condition 1 passes for types 1 and up
        // but not for 0 or -1, and any condition other than 0, 1 or 2 always yields false.
        return (condition == 0 && netState >= 0)
                || (condition == 1 && netState >= 1)
                || (condition == 2 && netState > 1);
    }

    // ==================== 清理 ====================

    // 清理旧日志
    public File logDir;

    public final void cleanOldLogs() {
        // Created lazily, here and in handleWrite.
        if(logDir==null){
            logDir = new File(recordsDir);
        }
        if (!logDir.isDirectory() || !logDir.exists()) {
            return;
        }
        File[] files = logDir.listFiles();
        // Pruning starts only once the folder holds more than 2048 entries.
        if (files.length > 2048) {
            for (File f : files) {
                try {
                    String name = f.getName();
                    // A name with no dot or a non-numeric stem throws and is caught, so such a
                    // file is never deleted here.
                    String nameNoSuffix = name.substring(0, name.lastIndexOf("."));//去掉后缀，取时间
                    long time = Long.parseLong(nameNoSuffix);//时间
                    long now = System.currentTimeMillis();
                    // Thirty days is 2,592,000,000 ms; only files whose stem time is older than
                    // that are removed.
                    if (now - time > 24L * 60 * 60 * 1000 * 30) {//大于30天
                        f.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ==================== 记录总览 ====================

    /**
     * 增加计数
     */
    public final void incrementCount(String platform, String title) {
        // Counts are stored as JSON strings; e.g. an existing "3" becomes "4", a new title gets
        // "1", and a new platform gets an object holding only that title.
        if (records.has(platform)) {
            if (records.getAsJsonObject(platform).has(title)) {
                // The stored string goes through MessageTipUtil.parseInt with 1 passed as its
                // second argument.
                int n = MessageTipUtil.parseInt(records.getAsJsonObject(platform).get(title).getAsString(), 1);
                records.getAsJsonObject(platform).addProperty(title, String.valueOf(n + 1));
            } else {
                records.getAsJsonObject(platform).addProperty(title, "1");
            }
        } else {
            JsonObject json1 = new JsonObject();
            json1.addProperty(title, "1");
            records.add(platform, json1);
        }
    }


    public final static String MP_COUNT = "mp";
    public final static String H5_COUNT = "h5";
    public final static String HTTP = "http";
    public final static String NET = "net";
    public final static String USERACTIVITY = "useractivity";
    public final static String MP_PAGERECORD = "mp_pagerecord";
    public final static String H5_PAGERECORD = "h5_pagerecord";

    /**
     * 往pagerecord里追加内容
     */
    public final void appendPageRecord(String platformKey, String json) {
        // An empty key drops the entry without changing records.
        if (TextUtils.isEmpty(platformKey)) {
            return;
        }
        if (records.has(platformKey)) {
            // Assumes the value under this key is already an array; the json text is added as one
            // object element.
            records.getAsJsonArray(platformKey).add(gson.fromJson(json, JsonObject.class));
        } else {
            JsonArray array = new JsonArray();
            array.add(gson.fromJson(json, JsonObject.class));
            records.add(platformKey, array);
        }
    }

    /**
     * 往数组记录里追加内容
     */
    public final void appendArrayRecord(String key, String json) {
        // Same append as appendPageRecord, but without the empty-key check.
        if (records.has(key)) {
            records.getAsJsonArray(key).add(gson.fromJson(json, JsonObject.class));
        } else {
            JsonArray array = new JsonArray();
            array.add(gson.fromJson(json, JsonObject.class));
            records.add(key, array);
        }
    }

    /**
     * 将records保存到records.log中
     */

    public final synchronized void saveRecords(JsonObject records, File file) {
        // A deep copy gives one consistent snapshot to write; an empty object is never written, so
        // the file already on disk is kept.
        final JsonObject copy = records.deepCopy();
        if (copy.keySet().isEmpty()) {
            return;
        }
        try {
            if (file.exists()) {
                // The old file is deleted, then records.log is recreated at its fixed path while
                // writeString uses the given path; both callers in this class pass that same
                // records.log path.
                FileUtil.delete(file);
            }
            FileUtil.ensureFile(recordsDir + File.separator + "records.log");
            FileUtil.writeString(file.getPath(), copy.toString());
            // Logs the written size and whether the save ran on the main thread.
            Logger2.info("EptRecord", () -> "文件大小：" + FileUtil.length(file) + "\r\n是否在主线程：" + (Looper.getMainLooper() == Looper.myLooper()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleModel(RecordsModel model) {
        if (model == null) {
            return;
        }
        // Invalid models are dropped with no effect.
        if (!model.isValid()) {
            return;
        }
        if(model.action == RecordsModel.Action.WRITE){
            handleWrite(model.writeAction);
        } else if(model.action == RecordsModel.Action.UPLOAD){
            // UPLOAD only retries files in the failed folder, and only when the network condition
            // allows it.
            if(isUploadAllowed()) uploadFailedFiles();
        } else if(model.action == RecordsModel.Action.FLUSH){
            flushNow();
        }
    }

    /**
     * 解析WriteAction数据
     *
     * @param action 日志数据
     */
    public final void handleWrite(WriteAction action) {
        if(logDir==null){
            logDir = new File(recordsDir);
        }
        // When the provider returns true, nothing further is written here; the provider receives
        // records itself.
        if (dailyRecordService != null && dailyRecordService.overrideRecordWriting(records, action)) {
            return;
        } else { //否则写入本地
            if (action != null)
                if (!TextUtils.isEmpty(action.log) && action.log.length() >= 2097152) {
                    return;
                }
            // "during" is refreshed on each write so the next saved snapshot carries the current
            // session length.
            records.addProperty("during", String.valueOf(System.currentTimeMillis() - sessionStartTime));

            switch (action.flag) {
                case RecordConstants.RECORD_FLAG_MP:
                    incrementCount(DailyRecordsWriter.MP_COUNT, action.log);
                    Logger2.info("EptRecord___mp", () -> action.log);
                    break;
                case RecordConstants.RECORD_FLAG_H5:
                    incrementCount(DailyRecordsWriter.H5_COUNT, action.log);
                    Logger2.info("EptRecord___h5", () -> action.log);
                    break;
                case RecordConstants.RECORD_FLAG_HTTP:
                    // Unlike the other arrays, HTTP entries first get device, app and network
                    // fields merged in by enrichRecord.
                    appendArrayRecord(DailyRecordsWriter.HTTP, enrichRecord(action.log).toString());
                    Logger2.info("EptRecord___http", () -> action.log);
                    break;
                // This flag is accepted but writes nothing.
                case RecordConstants.RECORD_FLAG_EJS_API:
                    break;
                case RecordConstants.RECORD_FLAG_NET:
                    if (!TextUtils.isEmpty(action.log)) {
                        // Removing spaces lets both "action":"0" and "action" : "0" match, and
                        // such entries are skipped.
                        String checkOffline = action.log.replace(" ", "");
                        if (checkOffline.contains("\"action\":\"0\"")) { // action为0时忽略
                            break;
                        }
                        appendArrayRecord(DailyRecordsWriter.NET, action.log);
                        Logger2.info("EptRecord___net", () -> action.log);
                    }

                    break;
                case RecordConstants.RECORD_FLAG_USER:
                    appendArrayRecord(DailyRecordsWriter.USERACTIVITY, action.log);
                    Logger2.info("EptRecord___useractivity", () -> action.log);
                    break;
                case RecordConstants.RECORD_FLAG_MP_PAGE_RECORD:
                    appendPageRecord(DailyRecordsWriter.MP_PAGERECORD, action.log);
                    break;
                case RecordConstants.RECORD_FLAG_H5_PAGE_RECORD:
                    appendPageRecord(DailyRecordsWriter.H5_PAGERECORD, action.log);
                    break;


                default:
                    //自定义类型
                    if (action.flag > 8 && !TextUtils.isEmpty(action.typeName))
                    {
                        appendCustomRecord(action.typeName, action.log);
                        Logger2.info("EptRecord___custom_" + action.typeName, () -> action.log);
                    }
                    break;
            }
        }
    }

    /**
     * 自定义统计类型的日志写入
     * @param typeName 类型
     * @param log 日志
     */
    public final void appendCustomRecord(String typeName, String log) {
        // Same array append as appendArrayRecord, keyed by the caller's type name.
        if (records.has(typeName)) {
            records.getAsJsonArray(typeName).add(gson.fromJson(log, JsonObject.class));
        } else {
            JsonArray array = new JsonArray();
            array.add(gson.fromJson(log, JsonObject.class));
            records.add(typeName, array);
        }
    }

    public final JsonObject enrichRecord(String log) {
        // The log must parse to a JSON object; system info keys then overwrite any same-named keys
        // in it.
        JsonObject record = gson.fromJson(log, JsonObject.class);

        JsonObject systemInfo = DeviceInfo.INSTANCE.getSystemInfo();
        for (String key : systemInfo.keySet()) {
            record.add(key, systemInfo.get(key));
        }

        String versionName;
        try {
            // The installed version name is used, with a fixed fallback string when the package
            // lookup fails.
            versionName = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "8.3.0-sp10";
        }
        record.addProperty("appversion", versionName);
        record.addProperty("platform", ServiceLocator.getService(ICommonInfoProvider.class).getPlatformType());
        // "title" receives the userguid value from the common info provider's user info.
        record.addProperty("title", ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid"));
        record.addProperty("flag", "android");
        int mNetType = KeyboardUtil.getNetworkClass(AppContext.getApplication());
        int carrierType = KeyboardUtil.getCarrierType(AppContext.getApplication());
        // Mapping: network type -1 gives "-1", carrier 1 gives "0"; otherwise classes 0, 1 and 2
        // give "1", "3" and "5" for carriers 2 to 4 and "2", "4" and "6" for the rest, e.g. class
        // 1 with carrier 3 gives "3", and any other class gives "-1".
        if (KeyboardUtil.getNetworkType(AppContext.getApplication()) == -1) {
            record.addProperty("networkaccessmode", "-1");
        } else if (carrierType == 1) {
            record.addProperty("networkaccessmode", "0");
        } else {
            switch (mNetType) {
                case 0:
                    if (carrierType == 2 || carrierType == 3 || carrierType == 4) {
                        record.addProperty("networkaccessmode", "1");
                    } else {
                        record.addProperty("networkaccessmode", "2");
                    }
                    break;
                case 1:
                    if (carrierType == 2 || carrierType == 3 || carrierType == 4) {
                        record.addProperty("networkaccessmode", "3");
                    } else {
                        record.addProperty("networkaccessmode", "4");
                    }
                    break;
                case 2:
                    if (carrierType == 2 || carrierType == 3 || carrierType == 4) {
                        record.addProperty("networkaccessmode", "5");
                    } else {
                        record.addProperty("networkaccessmode", "6");
                    }
                    break;
                default:
                    record.addProperty("networkaccessmode", "-1");
                    break;
            }
        }
        return record;
    }

    /**
     * 上传失败的文件
     */
    public final void uploadFailedFiles() {
        File failDir = new File(failedRecordsDir);
        // Locals captured by the anonymous callback must be effectively final, so the failure
        // count lives in a mutable AtomicInteger.
        AtomicInteger count = new AtomicInteger(0);
        if (failDir.exists()) {
            for (File file : failDir.listFiles()) {
                // 失败次数达到3次后停止
                if (count.get() == 3) return;
                uploadFile(file, new Callback2() {
                    @Override
                    public void onSuccess2() {
                    }

                    @Override
                    public void onFailure() {
                        count.addAndGet(1);
                    }
                });
            }
        }
    }

    // ==================== 快速上传 ====================

    public final void flushNow() {
        File recordsFiles = new File(recordsDir + File.separator + "records.log");
        saveRecords(records, recordsFiles);
        long now = System.currentTimeMillis();
        // E.g. mUploadNowMinTime 30 requires at least 30,000 ms since the last forced rotation;
        // otherwise the call only saves.
        if ((now - lastUploadNowTime) > (config.mUploadNowMinTime * 1000L) && isUploadAllowed()) {
            lastUploadNowTime = now;
            // false skips the size check, so even a small records.log is rotated and uploaded.
            rotateLog(false);
        }
    }

    // ==================== 上传 ====================

    public interface Callback2 {
        void onSuccess2();

        void onFailure();
    }

    public final void uploadFile(File file, Callback2 callback) {
        // A file of at most 2 bytes, such as "{}", is deleted without a network call and reported
        // as success.
        if (file != null && file.exists() && file.length() <= 2) {
            FileUtil.delete(file);
            Logger2.info("EptRecord", () -> "empty file, ignore");
            if (callback != null) callback.onSuccess2();
            return;
        }

        // The result arrives through ResultCallback; the file is deleted only in onSuccess.
        UploadApiCall.uploaderrorlog(config.mUploadUrl, file)
                .subscribe(new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        Logger2.debug("EptRecord", () -> "上传文件成功");
                        UploadApiCall.updateRandomKey();
                        FileUtil.delete(file);
                        // Stamps the upload time that uploadIfExpired compares against at the next
                        // start.
                        ConfigStore.INSTANCE.putString("dailyRecordsUploadTimeKey", String.valueOf(System.currentTimeMillis()));
                        if (callback != null) callback.onSuccess2();
                    }

                    @Override
                    public void onError(int code, String message, JsonObject extra) {
                        // The random key is refreshed after either outcome; on failure the file
                        // stays where it is for a later retry.
                        UploadApiCall.updateRandomKey();
                        Logger2.debug("EptRecord", () -> "上传文件失败");
                        if (callback != null) callback.onFailure();
                    }
                });
    }

    /**
     * 如果记录文件超过最大大小，则轮转日志
     */
    public final void rotateLogIfFull() {
        rotateLog(true);
    }

    /**
     * 轮转日志核心方法
     *
     * @param sizeLimit 是否需要检查文件大小限制，false 表示不限制
     */
    public final void rotateLog(boolean sizeLimit) {
        File recordsFile = new File(recordsDir + File.separator + "records.log");
        // Rotates when records.log is larger than mMaxFile bytes, or always when sizeLimit is
        // false.
        if (FileUtil.length(recordsFile) > config.mMaxFile || !sizeLimit) {
            // The in-memory records are cleared once the file has been copied.
            Logger2.info("EptRecord", () -> getMaxFileMessage());
            try {
                // The stem is the current millisecond time, which cleanOldLogs parses back to
                // judge age.
                String copyFileName = System.currentTimeMillis() + ".log";
                File failFile = new File(failedRecordsDir + File.separator + copyFileName);
                // A copy already made in the same millisecond stops the rotation here, leaving
                // records.log and records untouched.
                if (failFile.exists()) return;

                FileUtil.ensureFile(failFile.getAbsolutePath());
                FileUtil.copy(recordsFile.getPath(), failFile.getPath());
                // After the copy, records.log is removed and a new session begins, so "during"
                // counts from this point.
                FileUtil.delete(recordsFile);
                records = new JsonObject();
                sessionStartTime = System.currentTimeMillis();

                if (failFile.exists()) {
                    // Both callbacks are empty: success deletes the copy inside uploadFile, and
                    // failure leaves it in the failed folder for uploadFailedFiles.
                    uploadFile(failFile, new Callback2() {
                        @Override
                        public void onSuccess2() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
