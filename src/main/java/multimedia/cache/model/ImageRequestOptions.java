/*
 * Builds a CacheRequest for a pid with fixed parent arguments, including Integer.MAX_VALUE twice
 * and CutScaleType.NONE.
 */
package multimedia.cache.model;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageRequestOptions extends CacheRequest {
    public ImageRequestOptions(String pid) {
        this(pid, true);
    }

    public ImageRequestOptions(String pid, boolean generateLayer) {
        super(pid, Integer.MAX_VALUE, Integer.MAX_VALUE, CutScaleType.NONE.getValue(), null, -1, null);
        // The one-argument constructor passes true, so the inherited size becomes 256; with false,
        // size keeps whatever the parent constructor set.
        if (generateLayer) {
            size = 256;
        }
    }
}
