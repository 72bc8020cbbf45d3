/*
 * Shifts coordinates between WGS-84, GCJ-02 and BD-09. wgs84ToGcj02 adds an offset and
 * gcj02ToWgs84 subtracts the same kind of offset. That offset comes from delta, which sums the
 * polynomial and sine terms of transformLat and transformLng around the point (105, 35) and scales
 * them to degrees with A and EE. bd09ToWgs84 first undoes the BD-09 shift to reach GCJ-02, then
 * goes through gcj02ToWgs84. The outside-China test is a rectangle of longitude and latitude, not
 * a border.
 */
package lib.frame.common.util.gis

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS-84、GCJ-02（国测局）与 BD-09（百度）坐标互转；入参与结果均为 [经度, 纬度]。
 * 中国境外的坐标不做偏移。
 */
object CoordinateConverter {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323
    private const val X_PI = PI * 3000.0 / 180.0

    @JvmStatic
    fun wgs84ToGcj02(lng: Double, lat: Double): DoubleArray {
        // Example: (2.35, 48.85) has a longitude below 72.004, so it comes back unchanged.
        if (outOfChina(lng, lat)) return doubleArrayOf(lng, lat)
        val d = delta(lng, lat)
        return doubleArrayOf(lng + d[0], lat + d[1])
    }

    @JvmStatic
    fun gcj02ToWgs84(lng: Double, lat: Double): DoubleArray {
        // The offset is evaluated at the given GCJ-02 point, not at the unknown WGS-84 point it
        // came from.
        if (outOfChina(lng, lat)) return doubleArrayOf(lng, lat)
        val d = delta(lng, lat)
        return doubleArrayOf(lng - d[0], lat - d[1])
    }

    @JvmStatic
    fun bd09ToWgs84(lng: Double, lat: Double): DoubleArray {
        // Removes the fixed BD-09 shift, then rotates and scales the point in polar form to get
        // the GCJ-02 coordinates.
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        // The outside-China rectangle is checked on this intermediate GCJ-02 point.
        return gcj02ToWgs84(z * cos(theta), z * sin(theta))
    }

    private fun delta(lng: Double, lat: Double): DoubleArray {
        // At (105, 35) both inputs are 0 and every sine term vanishes, so transformLat gives -100
        // and transformLng gives 300.
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // Divides by the meridian and parallel radius terms at this latitude so the offsets come
        // out in degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(dLng, dLat)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    private fun outOfChina(lng: Double, lat: Double) = lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271
}
