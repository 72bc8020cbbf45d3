/*
 * Builds MDN URLs by choosing the file or image path from sourceType and forwarding the id with
 * zoom and bizId to the shared MdnUrlManager. Image requests default to the "original" zoom; the
 * result is null when no MDN provider matches.
 */
package app.url.builder;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import app.url.MdnUrlManager;
import app.url.UrlRequest;
import app.url.UrlUtils;
import app.url.api.UrlBuildStrategy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class MdnUrlBuilder implements UrlBuildStrategy {
	public static final Logger logger = UrlUtils
			.createLogger("MdnUrlBuilder");

	public static String buildImageUrl(String fid, UrlRequest request) {
		String bizId = null;
		String zoom = null;
		// Reads params directly instead of using the getters, so an absent zoom or bizId is null
		// here, never "".
		if (request.params != null) {
			zoom = request.params.get("zoom");
			bizId = request.params.get("bizId");
		}

		// Covers both null and empty, so an image URL is always requested with a zoom value.
		if (TextUtils.isEmpty(zoom)) {
			zoom = "original";
		}

		return MdnUrlManager.getInstance().genImageUrl(fid, zoom, bizId);
	}

	public static String buildFileUrl(String fid, UrlRequest request) {
		String bizId = null;
		if (request.params != null) {
			bizId = request.params.get("bizId");
		}
		return MdnUrlManager.getInstance().genFileUrl(fid, bizId);
	}

	@Override
	public String buildUrl(String fid, UrlRequest request) {
		String url;
		int sourceType = request.sourceType;
		// Accepts only 0 (file) and 1 (image); any other sourceType throws
		// IllegalArgumentException.
		switch (sourceType) {
		case 0: // file
			url = buildFileUrl(fid, request);
			break;
		case 1: // image
			url = buildImageUrl(fid, request);
			break;
		default:
			throw new IllegalArgumentException("unknown sourceType! id: " + fid
					+ ", request: " + request);
		}
		logger.d("buildUrl url=" + url);
		return url;
	}
}
