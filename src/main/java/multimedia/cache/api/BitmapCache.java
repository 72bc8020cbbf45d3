/*
 * Specialises the generic MemoryCache contract to Android Bitmap values, adding no methods of its
 * own.
 */
package multimedia.cache.api;

import android.graphics.Bitmap;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface BitmapCache extends MemoryCache<Bitmap>{

}
