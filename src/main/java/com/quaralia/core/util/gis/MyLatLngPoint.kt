package com.quaralia.core.util.gis

/**
 * A point on the map: latitude and longitude in degrees.
 */
data class MyLatLngPoint(val lat: Double, val lng: Double)
