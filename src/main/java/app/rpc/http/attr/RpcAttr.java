package app.rpc.http.attr;

import android.text.TextUtils;

/**
 * Server attributes of one RPC operation (x-mgs-rpc-attr), e.g. "version=3;timeout=5000": the
 * version goes back in rpc-attr-version.
 */
public class RpcAttr {
    private final String raw;
    private final int version;

    public RpcAttr(String raw) {
        this.raw = raw;
        int v = 0;
        if (!TextUtils.isEmpty(raw)) {
            for (String part : raw.split(";")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2 && "version".equals(kv[0].trim())) {
                    try {
                        v = Integer.parseInt(kv[1].trim());
                    } catch (NumberFormatException ignored) {
                        // a bad version counts as none
                    }
                }
            }
        }
        this.version = v;
    }

    public int getVersion() {
        return version;
    }

    public String getRaw() {
        return raw;
    }
}
