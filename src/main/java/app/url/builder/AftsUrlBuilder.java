/*
 * Builds AFTS URLs for a UrlRequest by choosing the file or image path from sourceType and handing
 * the id to the shared AftsUrlManager with options built here. Token use is always switched off
 * and the expiry comes from the request; image requests default to the "original" zoom and never
 * carry a watermark.
 */
package app.url.builder;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import app.url.AftsUrlManager;
import app.url.UrlOptions;
import app.url.UrlRequest;
import app.url.UrlUtils;
import app.url.api.UrlBuildStrategy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class AftsUrlBuilder implements UrlBuildStrategy {

	public static final Logger logger = UrlUtils
			.createLogger("AftsUrlBuilder");

	/**
	 * An empty zoom becomes "original"; bizId is passed as returned by getBizId, which can be ""
	 * or null when unset.
	 */
	public static String buildImageUrl(String fid, UrlRequest request) {
		String zoom = request.getZoom();
		if (TextUtils.isEmpty(zoom)) {
			zoom = "original";
		}
		String bizId = request.getBizId();

		AftsUrlManager manager = AftsUrlManager.getInstance();
		UrlOptions.UrlOptionsBuilder builder = new UrlOptions.UrlOptionsBuilder();
		// Overrides the builder default of true, so URLs from this path never request a token.
		builder.setUseToken(false);
		builder.setExpireTime(request.getExpireTime());
		UrlOptions options = builder.build();

		return manager.genImageUrl(fid, zoom, bizId, null, options);
	}

	public static String buildFileUrl(String fid, UrlRequest request) {
		String bizId = request.getBizId();

		AftsUrlManager manager = AftsUrlManager.getInstance();
		UrlOptions.UrlOptionsBuilder builder = new UrlOptions.UrlOptionsBuilder();
		builder.setUseToken(false);
		builder.setExpireTime(request.getExpireTime());
		UrlOptions options = builder.build();

		return manager.genFileUrl(fid, bizId, options);
	}

	@Override
	public String buildUrl(String fid, UrlRequest request) {
		String url = null;
		int sourceType = request.sourceType;
		// Only 0 (file) and 1 (image) are accepted; any other value throws rather than returning
		// null.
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
