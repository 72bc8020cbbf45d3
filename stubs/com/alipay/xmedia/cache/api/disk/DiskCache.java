// Stand-in for mPaaS xmedia (com.alipay.xmedia): the disk cache of media files.
package com.alipay.xmedia.cache.api.disk;

import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;

public interface DiskCache {
    FileCacheModel get(String key, QueryFilter filter);

    interface QueryFilter {
        boolean accept(FileCacheModel model);
    }
}
