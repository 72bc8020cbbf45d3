// Stand-in for mPaaS xmedia (com.alipay.xmedia): the cache service holding the disk cache: files under the app cache dir, keyed by name.
package com.alipay.xmedia.cache.biz;

import android.content.Context;

import com.alipay.xmedia.cache.api.disk.DiskCache;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public final class CacheService {
    private static final CacheService INSTANCE = new CacheService();

    private final DiskCache diskCache = (key, filter) -> {
        Context context = AppUtils.getApplicationContext();
        if (key == null || context == null) return null;
        File file = new File(new File(context.getCacheDir(), "xmedia"), key);
        if (!file.isFile()) return null;
        FileCacheModel model = new FileCacheModel();
        model.key = key;
        model.path = file.getAbsolutePath();
        model.fileSize = file.length();
        model.createTime = file.lastModified();
        return filter == null || filter.accept(model) ? model : null;
    };

    public static CacheService getIns() {
        return INSTANCE;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }
}
