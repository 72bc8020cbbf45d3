// Stand-in for the Baidu location SDK (com.baidu.location): one location result, with its type code and whatever the device could tell about it.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int USER_INDOOR_UNKNOW = -1;

    int locType = TypeNone;
    String locTypeDescription = "";
    String time;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    boolean hasAltitude;
    double altitude = Double.MIN_VALUE;
    float speed;
    float direction = -1;
    /**
     * Nothing here sets this field, so it stays -1 even for GPS fixes, while the Baidu SDK reports
     * the satellite count for them.
     */
    int satelliteNumber = -1;
    int gpsAccuracyStatus;
    String coorType;
    String countryCode, country, province, cityCode, city, district, street, streetNumber, addrStr, adCode;
    String locationDescribe;
    List<Poi> poiList = new ArrayList<>();

    public int getLocType() { return locType; }

    public String getLocTypeDescription() { return locTypeDescription; }

    public String getTime() { return time; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public boolean hasAltitude() { return hasAltitude; }

    public double getAltitude() { return altitude; }

    public float getSpeed() { return speed; }

    public float getDirection() { return direction; }

    public int getSatelliteNumber() { return satelliteNumber; }

    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }

    /**
     * Always 0, the Baidu SDK's unknown-operator code; the Baidu SDK reports the carrier when it
     * can tell it.
     */
    public int getOperators() { return 0; }

    /**
     * Always unknown; the Baidu SDK can also report indoor or outdoor.
     */
    public int getUserIndoorState() { return USER_INDOOR_UNKNOW; }

    public String getCountryCode() { return countryCode; }

    public String getCountry() { return country; }

    public String getProvince() { return province; }

    public String getCityCode() { return cityCode; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getStreet() { return street; }

    public String getStreetNumber() { return streetNumber; }

    public String getAddrStr() { return addrStr; }

    public String getAdCode() { return adCode; }

    public String getLocationDescribe() { return locationDescribe; }

    public List<Poi> getPoiList() { return poiList; }
}
