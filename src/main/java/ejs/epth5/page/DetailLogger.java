/*
 * Each toString call builds a new Gson and serializes the bean as it is at that moment.
 */
package ejs.epth5.page;

import com.quaralia.ejs.epth5.bean.IEpth5DetailBean;
import com.google.gson.Gson;

/**
 * 日志中输出的小程序详情（输出时才序列化）
 */
public class DetailLogger {
    private final IEpth5DetailBean detail;

    public DetailLogger(IEpth5DetailBean detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return new Gson().toJson(detail);
    }
}
