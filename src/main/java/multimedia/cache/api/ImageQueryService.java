/*
 * Declares three image lookups, for original images, thumbnails and source cuts. Each takes a
 * typed query and returns an APImageQueryResult parameterised by that same query type, so a result
 * stays tied to the kind of query that produced it.
 */
package multimedia.cache.api;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageOriginalQuery;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageQueryResult;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageSourceCutQuery;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageThumbnailQuery;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface ImageQueryService {
	APImageQueryResult<APImageOriginalQuery> queryOriginal(APImageOriginalQuery query);

	APImageQueryResult<APImageThumbnailQuery> queryThumbnail(APImageThumbnailQuery query);
	
	APImageQueryResult<APImageSourceCutQuery> querySourceCut(APImageSourceCutQuery query);
}
