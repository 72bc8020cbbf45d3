/*
 * Wraps one LocationService per request: the options keep the coordinate type, requestLocation
 * builds a service with it, registers a listener and starts it, and stopLocation unregisters and
 * drops it.
 */
package com.quaralia.baidumap.plugin;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.quaralia.baidumap.utils.LocationService;
import com.quaralia.ejs.impl.ILocation;

import org.json.JSONObject;

import app.common.AppContext;
import app.network.offline.LocationListener;

/**
 * The map plugin's location service for the pages' continuous location (LocationManager2): the
 * Baidu client's fixes, in the page's "coordinate" type ("0" bd09ll, "1" bd09, else gcj02), handed
 * on every scan span until stopped.
 */
public class MapLocation implements ILocation {
    private String coordinate = "";
    private LocationService service;
    private BDAbstractLocationListener listener;

    @Override
    public void setLocationOption(JSONObject params) {
        // Null params clear the type; a change takes effect only on the next requestLocation.
        coordinate = params == null ? "" : params.optString("coordinate");
    }

    @Override
    public void requestLocation(final LocationListener fixes) {
        // Any previous service is stopped first, so only one service feeds fixes at a time.
        stopLocation();
        try {
            service = new LocationService(AppContext.getApplication(), coordinate);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        listener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only GPS and network fixes pass; other result types are dropped without telling
                // the listener. Longitude comes first in the forwarded call.
                if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    fixes.onReceiveLocation(location.getLongitude(), location.getLatitude());
                }
            }
        };
        service.registerListener(listener);
        service.start();
    }

    @Override
    public void stopLocation() {
        if (service != null) {
            service.unregisterListener(listener);
            service.stop();
            service = null;
        }
    }
}
