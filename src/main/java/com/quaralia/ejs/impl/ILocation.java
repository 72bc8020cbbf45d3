/*
 * A Service2 contract for location: options arrive as a JSON object, and requestLocation takes a
 * LocationListener for its results.
 */
package com.quaralia.ejs.impl;

import org.json.JSONObject;

import app.network.offline.LocationListener;
import service.api.Service2;

/**
 * 定位服务（由地图插件实现）：设置定位参数、请求一次定位、停止定位
 */
public interface ILocation extends Service2 {
    void setLocationOption(JSONObject params);

    void requestLocation(LocationListener listener);

    void stopLocation();
}
