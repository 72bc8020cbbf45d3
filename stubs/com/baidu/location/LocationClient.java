// Stand-in for the Baidu location SDK (com.baidu.location): locates through android.location (GPS and network providers), converts the WGS-84 fix to the
// coordinate type asked for (gcj02, bd09ll, bd09 like bd09ll here), fills the address from Geocoder
// when asked, and reports to the registered listeners: once, or every scan span.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBD(location));
            if (option.scanSpan < 1000) stop();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) throw new Exception("Please agree to the privacy policy first (LocationClient.setAgreePrivacy)");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean requestHotSpotState() {
        return false;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (started) return;
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, androidListener, Looper.getMainLooper());
            }
            if (providers.isEmpty()) {
                deliverFailure(BDLocation.TypeCriteriaException, "no location provider is enabled");
            } else if (last != null) {
                deliver(toBD(last));
            }
        } catch (SecurityException e) {
            deliverFailure(BDLocation.TypeCriteriaException, "location permission is not granted");
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(androidListener);
    }

    private void deliverFailure(int type, String description) {
        BDLocation location = new BDLocation();
        location.locType = type;
        location.locTypeDescription = description;
        location.time = now();
        started = false;
        deliver(location);
    }

    private void deliver(BDLocation location) {
        handler.post(() -> {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private BDLocation toBD(Location fix) {
        BDLocation location = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        location.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.locTypeDescription = gps ? "GPS location successful" : "network location successful";
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        double[] point = convert(fix.getLatitude(), fix.getLongitude(), option.coorType);
        location.latitude = point[0];
        location.longitude = point[1];
        location.coorType = option.coorType;
        location.radius = fix.getAccuracy();
        location.hasAltitude = fix.hasAltitude();
        if (fix.hasAltitude()) location.altitude = fix.getAltitude();
        location.speed = fix.getSpeed() * 3.6f;
        if (fix.hasBearing()) location.direction = fix.getBearing();
        // Without a platform Geocoder no address is filled, whereas the Baidu SDK resolves
        // addresses through its own service.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    location.countryCode = a.getCountryCode();
                    location.country = a.getCountryName();
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                    location.street = a.getThoroughfare();
                    location.streetNumber = a.getSubThoroughfare();
                    // Gets the postal code from Geocoder, whereas the Baidu SDK's adCode is an
                    // administrative division code.
                    location.adCode = a.getPostalCode();
                    location.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    // Geocoder's feature name is used here, so the wording differs from the Baidu
                    // SDK's semantic place description.
                    if (option.needLocationDescribe) location.locationDescribe = a.getFeatureName();
                }
            } catch (Exception ignored) {
                // no address for this fix
            }
        }
        // cityCode, the POI list, the satellite count and the GPS accuracy status are never
        // filled, so they keep their defaults (null, an empty list, -1 and 0), though the Baidu
        // SDK can supply them.
        return location;
    }

    /** WGS-84 to GCJ-02, and on to BD-09 for the Baidu types. */
    static double[] convert(double lat, double lon, String coorType) {
        double[] gcj = outOfChina(lat, lon) ? new double[]{lat, lon} : wgsToGcj(lat, lon);
        if (coorType != null && coorType.startsWith("bd09")) {
            double x = gcj[1], y = gcj[0];
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
            return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
        }
        if ("wgs84".equalsIgnoreCase(coorType)) return new double[]{lat, lon};
        return gcj;
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgsToGcj(double lat, double lon) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
