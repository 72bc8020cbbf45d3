/*
 * Part of the backend stand-in (see BackendServer): the state that the platform's
 * administrators give a device (locked 1000, its user banned 1003, to be wiped 1010), which the
 * app's hot-start check (mobilelogin/apphotstart) answers with.
 */
package server;

import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceStates {

    /** device id (the "deviceId" of the request's User-Token header) -> the state's code */
    private static final Map<String, Integer> DEVICE_STATES = new ConcurrentHashMap<>();

    private DeviceStates() {
    }

    /** The administrators' side: sets (or, with 0, clears) the state of one device. */
    public static void setDeviceState(String deviceId, int code) {
        if (code == 0) DEVICE_STATES.remove(deviceId);
        else DEVICE_STATES.put(deviceId, code);
    }

    /** The state of the calling device, or null when it has none. */
    static Integer deviceState(BackendServer.Call c) {
        String header = c.headers.get("user-token");
        if (header == null || !header.trim().startsWith("{")) return null;
        com.google.gson.JsonObject token = JsonParser.parseString(header).getAsJsonObject();
        return token.has("deviceId") ? DEVICE_STATES.get(token.get("deviceId").getAsString()) : null;
    }

    static String stateText(int code) {
        return code == 1000 ? "设备已锁定" : code == 1003 ? "该设备已禁止此用户登录" : "设备数据已被要求清除";
    }
}
