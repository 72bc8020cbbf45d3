// Stand-in for the Weex SDK (com.taobao.weex): parses a JSON object string (fastjson), null when it does not parse.
package com.taobao.weex.dom.binding;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static JSONObject toJSON(String json) {
        if (json == null) return null;
        try {
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
