package app.location.model

/**
 * Holds the queued points for one key and whether its updates are running.
 */
class LocationTrack {
    var locations = ArrayList<LocationPoint>()
    var started = false


    class LocationPoint {
        var longitude: Double = 0.toDouble()
        var latitude: Double = 0.toDouble()
    }
}
