/*
 * Converts a point taken as WGS-84 into a new GCJ-02 point through CoordinateConverter.
 */
package lib.frame.common.util.gis

import com.quaralia.core.util.gis.MyLatLngPoint

/**
 * 坐标点的坐标系转换
 */
object CoordinatePointTransformer {
    @JvmStatic
    fun toGcj02(point: MyLatLngPoint): MyLatLngPoint {
        val gcj = CoordinateConverter.wgs84ToGcj02(point.lng, point.lat)
        // The converter returns [lng, lat], so the latitude at index 1 is passed first and the
        // longitude at index 0 second.
        return MyLatLngPoint(gcj[1], gcj[0])
    }
}
