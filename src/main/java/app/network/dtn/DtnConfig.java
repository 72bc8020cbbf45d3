/*
 * Parses the dtn proxy settings from a JSON string in AppConfig into a switch value, a group and
 * lists of hosts and gray operations. Every getInstance call builds a new object from the current
 * setting.
 */
package app.network.dtn;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppConfig;

/**
 * The dtn proxy settings, a JSON object kept in AppConfig under "dtn_config":
 * {"switch":"1","group":"gray-a","hosts":["files.example"],"grayOps":["op"]}. Missing means off.
 */
public class DtnConfig {
    public String switchValue = "0";
    public String group;
    public final List<String> hosts = new ArrayList<>();
    public final List<String> grayOps = new ArrayList<>();

    protected DtnConfig(String key) {
        String json = AppConfig.getConfigValue(key);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            // optString falls back to "0" when "switch" is absent, so such a config stays off.
            switchValue = o.optString("switch", "0");
            group = o.optString("group", null);
            JSONArray h = o.optJSONArray("hosts");
            for (int i = 0; h != null && i < h.length(); i++) {
                hosts.add(h.getString(i));
            }
            JSONArray g = o.optJSONArray("grayOps");
            for (int i = 0; g != null && i < g.length(); i++) {
                grayOps.add(g.getString(i));
            }
        } catch (Exception e) {
            switchValue = "0";
        }
    }

    /** Read afresh, so a changed setting applies to the next request. */
    public static DtnConfig getInstance() {
        return new DtnConfig("dtn_config");
    }
}
