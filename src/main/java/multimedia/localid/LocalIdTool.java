/*
 * Maps file paths to stable local ids of the form "apml" plus the MD5 string of the path, and maps
 * them back again. Two in-memory caches sit in front of LocalIdStore: localIdToPath maps id to
 * path, and pathCache maps path to id. encodeToLocalId tries pathCache, then the store, then
 * hashes the path, and it always refreshes the stored record. decodeToPath tries localIdToPath,
 * then optionally the store, and refreshes the record only on an in-memory hit. LocalIdConfig
 * flags decide when the store is queried and whether decoded pairs are copied back into pathCache.
 */
package multimedia.localid;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.apmutils.utils.VideoFileManager;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.MD5Utils;
import com.alipay.xmedia.serviceapi.local.APMLocalId;

import java.util.HashMap;
import java.util.Map;

import android.util.LruCache;
import multimedia.localid.config.LocalIdConfig;
import multimedia.localid.store.LocalIdStore;

/**
 * 生成一份稳定的localId，作为文件的指纹，将文件地址以localId的方式传递。
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class LocalIdTool implements APMLocalId {

    public static LocalIdTool instance;

    public LocalIdStore store;

    /**
     * Unbounded id-to-path map kept for the life of the process; the same instance is handed to
     * LocalIdStore's constructor.
     */
    public Map<String, String> localIdToPath = new HashMap<String, String>();

    //path 到 localId 的缓存
    public LruCache<String, String> pathCache = new LruCache<String, String>(1000);

    /**
     * 单例模式
     *
     * @return
     */
    public synchronized static LocalIdTool getInstance() {
        if (instance == null) {
            instance = new LocalIdTool();
        }
        return instance;
    }

    public LocalIdTool() {
        long beginTick = System.currentTimeMillis();
        store = new LocalIdStore(localIdToPath);
        //注意，这里注册config
        ConfigLoader.getIns().registerConfig(LocalIdConfig.class);
        Logger.D("LocalIdTool", "LocalIdTool init time=" + (System.currentTimeMillis() - beginTick));
    }

    /**
     * Save a record to the store.
     *
     * @param localIdRecord
     */
    public void saveRecord(LocalIdStore.LocalIdRecord localIdRecord) {
        store.insertRecord(localIdRecord);
    }


    @Override
    public void clean() {
        try {
            if (localIdToPath != null) {
                localIdToPath.clear();
            }
            if (pathCache != null) {
                // Shrinking to one entry keeps the cache usable by later get and put calls, but
                // its capacity stays at one for the rest of the process unless it is resized
                // again.
                pathCache.resize(1);
            }
        } catch (Exception e) {
            Logger.D("LocalIdTool", "clean exp= " + e.toString());
        }
    }

    @Override
    public String decodeToPath(String localId) {
        if (localId == null) {
            return null;
        }
        Logger.D("LocalIdTool", "decodeToPath>" + "localId = " + localId);
        // Strings that are not local ids come back unchanged.
        String path = localId;

        // Only logged: 1 means an in-memory hit, a non-id or an empty store result; 2 means the
        // store was not consulted; 3 means a store hit. In the non-hit cases the input is returned
        // as it is.
        int fromtype = 1;
        if (isLocalIdRes(localId)) {

            String queryPath = localIdToPath.get(localId);
            if (queryPath != null) {
                //刷新存储中的记录
                store.updateRecord(localId, queryPath);
                syncPathLocalId(queryPath, localId);
                path = queryPath;
            } else {
                // The store is read only inside a tiny process with path queries enabled; both
                // conditions must hold.
                if (AppUtils.isInTinyProcess() && LocalIdConfig.getInstance().isQueryPathEnabled()) {
                    queryPath = store.queryPath(localId);
                    if (!TextUtils.isEmpty(queryPath)) {
                        path = queryPath;
                        fromtype = 3;
                        //放到本次进程缓存
                        localIdToPath.put(localId, path);
                        syncPathLocalId(queryPath, localId);
                    }
                } else {
                    fromtype = 2;
                }
            }
        }


        Logger.D("LocalIdTool", "decodeToPath>" + "path = " + path + "  fromType = " + fromtype);
        return path;
    }


    /**
     * 同步 path 到 localId 的缓存
     *
     * @param path
     * @param localId
     */
    public final void syncPathLocalId(String path, String localId) {

        // Nothing is cached when sync is disabled or either value is empty.
        if (!LocalIdConfig.getInstance().isSyncPathEnabled() || TextUtils.isEmpty(path) || TextUtils.isEmpty(localId)) {
            Logger.D("LocalIdTool", "syncPathLocalId path=" + path + " localid=" + localId + " empty");
            return;
        }

        LruCache<String, String> encodeCache = pathCache;
        if (encodeCache == null) {
            Logger.D("LocalIdTool", " syncPathLocalId encodeCache = null");

            return;
        }
        String cachedLocalId = encodeCache.get(path);
        // The path is already mapped to this id, so the put and the log are skipped.
        if (localId.equals(cachedLocalId)) {
            return;
        }
        Logger.D("LocalIdTool", ">>>syncPathLocalId>" + "path=" + path + ",localId=" + localId);

        encodeCache.put(path, localId);
    }

    @Override
    public String encodeToLocalId(String path) {

        if (path == null) {
            return null;
        }
        Logger.D("LocalIdTool", ">" + "encodeToLocalId path:" + path);
        // Ids already starting with "apml" and empty paths are returned unchanged, so encoding an
        // id again yields the same id.
        if (!TextUtils.isEmpty(path) && !path.startsWith("apml")) {
            String localId = pathCache.get(path);

            boolean existInMap;

            if (localId == null && !TextUtils.isEmpty(path)) {
                localId = queryLocalId(path);
            }
            if (localId == null) {
                // A miss in pathCache and the store, or a skipped store query, hashes the path, so
                // the same path gives the same id even without any stored record; only this new
                // pair is cached here.
                localId = "apml" + MD5Utils.getMD5String(path);
                localIdToPath.put(localId, path);
                pathCache.put(path, localId);
                existInMap = false;
            } else {
                existInMap = true;
            }
            Logger.D("LocalIdTool", "encodeToLocalId>" + "localId = " + localId + " fromCache=" + existInMap);

            // Runs on every encode, whether the id was cached, read from the store or just
            // computed.
            store.updateRecord(localId, path);
            path = localId;

        }
        return path;
    }

    /**
     * 从DB磁盘获取localId
     *
     * @param path
     * @return
     */
    public final String queryLocalId(String path) {
        String localId = null;
        boolean queryEnabled = LocalIdConfig.getInstance().isQueryLocalIdEnabled();
        boolean useDiskProxy = AppUtils.isInTinyProcess();
        // Unlike decodeToPath, either a tiny process or the enabled flag is enough to read the
        // store.
        if (!useDiskProxy && !queryEnabled) {
            return null;
        }
        long beginTick = System.currentTimeMillis();
        localId = store.queryLocalId(path);

        // Only non-empty results fill both caches.
        if (!TextUtils.isEmpty(localId)) {
            localIdToPath.put(localId, path);
            pathCache.put(path, localId);
        }

        Logger.D("LocalIdTool", " queryLocalId" + " >(local==null)?" + (localId == null) +
                ", costtime=" + (System.currentTimeMillis() - beginTick));
        return localId;
    }

    @Override
    public boolean isLocalIdRes(String localId) {
        // A prefix check only; it does not look the id up.
        return !TextUtils.isEmpty(localId) && localId.startsWith("apml");
    }

    /**
     * @param path
     * @param localId
     */
    @Override
    public void saveIdWithPath(String path, String localId) {
        // The id must be non-empty and carry the "apml" prefix, otherwise IllegalArgumentException
        // is thrown.
        if (TextUtils.isEmpty(localId) || !localId.startsWith("apml")) {
            throw new IllegalArgumentException("localId is error");
        }
        boolean isEmptyPathOnEntry = TextUtils.isEmpty(path);
        if (isEmptyPathOnEntry) {
            // With no path given, the id is bound to a video path generated for it.
            path = VideoFileManager.getInstance().generateVideoPath(localId);
        }


        Logger.D("LocalIdTool", "saveIdWithPath " + "localId=" + localId + ", path=" + path + " isEmptyPath=" + isEmptyPathOnEntry);

        // Both caches and the store are written without checking the config flags, replacing any
        // earlier cached mapping for this path or this id.
        pathCache.put(path, localId);
        localIdToPath.put(localId, path);
        store.updateRecord(localId, path);
    }
}
