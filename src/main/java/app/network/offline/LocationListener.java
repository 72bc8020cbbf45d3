/*
 * Adds each received longitude and latitude as a new info entry to the list of every cached
 * location bean in LocationManager2 whose isOpen flag is set; beans that are not open receive
 * nothing.
 */
package app.network.offline;

import com.quaralia.ejs.bean.LocationBean;

/** Hands one fix of the location service to LocationManager2: queued for every open location. */
public class LocationListener {
    private final LocationManager2 manager;

    public LocationListener(LocationManager2 manager) {
        this.manager = manager;
    }

    public void onReceiveLocation(double longitude, double latitude) {
        for (LocationBean bean : manager.locationCache.values()) {
            if (bean.isOpen) {
                LocationBean.LocationsInfoBean info = new LocationBean.LocationsInfoBean();
                info.longitude = longitude;
                info.latitude = latitude;
                bean.locationsInfoBeanArrayList.add(info);
            }
        }
    }
}
