/*
 * Top-level entry point: classifies an id, maps the class to one of four strategies held in a
 * SparseArray, and delegates to it. http ids pass through unchanged; AFTS and Django ids go to the
 * MDN builder when that feature switch is on, otherwise to the AFTS builder when AppConfig allows
 * it, otherwise to the Django builder. Unrecognized ids throw. Choosing a strategy also records
 * the uri type on the request, which the chosen builder then receives.
 */
package app.url.builder;

import android.util.SparseArray;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.PathUtils;

import app.settings.AppConfig;
import app.url.UrlRequest;
import app.url.UrlUtils;
import app.url.api.UrlBuildStrategy;
import app.url.provider.FeatureSwitch;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class UrlBuilder implements UrlBuildStrategy {
	public static final Logger logger = UrlUtils.createLogger("UrlBuilder");

	/**
	 * Classification results from classifyUri; the URL_TYPE values below are the separate keys of
	 * the builders map.
	 */
	private static final int URI_TYPE_UNKNOWN = -1;
	private static final int URI_TYPE_COMMON_HTTP = 0;
	private static final int URI_TYPE_DJANGO = 1;
	private static final int URI_TYPE_AFTS = 2;

	private static final int URL_TYPE_COMMON_HTTP = 10;
	private static final int URL_TYPE_MDN = 11;
	private static final int URL_TYPE_AFTS = 12;
	private static final int URL_TYPE_DJANGO = 13;

	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
	public static class InstanceHolder {
		public static UrlBuilder instance = new UrlBuilder();

		public static UrlBuilder getInstance() {
			return instance;
		}
	}

	public static UrlBuilder getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * Filled once in the constructor with one strategy per URL_TYPE code; selectStrategy only
	 * returns those four codes, so lookups always find a builder.
	 */
	public SparseArray<UrlBuildStrategy> builders;

	public UrlBuilder() {
		builders = new SparseArray<UrlBuildStrategy>();
		builders.clear();
		builders.put(URL_TYPE_COMMON_HTTP, new OriginalUrlBuilder());
		builders.put(URL_TYPE_MDN, new MdnUrlBuilder());
		builders.put(URL_TYPE_AFTS, new AftsUrlBuilder());
		builders.put(URL_TYPE_DJANGO, new DjangoUrlBuilder());
	}

	/**
	 * Check order decides ties: an http URL is never tested as an id, and a string matching both
	 * the AFTS and Django checks is classified as AFTS.
	 */
	public static int classifyUri(final String uri) {
		if (PathUtils.isHttp(uri)) {
			return URI_TYPE_COMMON_HTTP;
		}
		if (PathUtils.checkAftIdNew(uri)) {
			return URI_TYPE_AFTS;
		}
		if (PathUtils.isDjangoPath(uri)) {
			return URI_TYPE_DJANGO;
		}
		return URI_TYPE_UNKNOWN;
	}

	/**
	 * Example: a non-http AFTS id with the MDN switch off and checkBuildAftsUrl true classifies as
	 * 2, sets request.uriType to 2, and returns 12, which selects AftsUrlBuilder. The MDN switch
	 * is checked first, so when it is on, AFTS and Django ids both go to MDN.
	 */
	public static int selectStrategy(String id, UrlRequest request) {
		int uriType = classifyUri(id);
		int strategyType = URL_TYPE_COMMON_HTTP;
		switch (uriType) {
		case URI_TYPE_COMMON_HTTP:
			strategyType = URL_TYPE_COMMON_HTTP;
			break;
		case URI_TYPE_AFTS:
		case URI_TYPE_DJANGO:
			request.uriType = uriType;
			if (PathUtils.isDjangoPath(id) || PathUtils.checkAftIdNew(id)) {
				strategyType = FeatureSwitch.isMdnEnabled() ? URL_TYPE_MDN
						: (shouldBuildAftsUrl() ? URL_TYPE_AFTS
								: URL_TYPE_DJANGO);
			} else {
				throw new IllegalArgumentException("id: " + id
						+ " is not aftsId or djgId");
			}
			break;
		default:
			// Covers URI_TYPE_UNKNOWN, so ids that are neither http, AFTS nor Django fail here
			// instead of reaching a builder.
			throw new IllegalArgumentException("unknown uri type,  " + id);
		}
		return strategyType;
	}

	public static boolean shouldBuildAftsUrl() {
		return AppConfig.getInstance().checkBuildAftsUrl();
	}

	@Override
	public String buildUrl(String id, UrlRequest request) {
		// Called before the lookup because it also writes request.uriType, which the chosen
		// builder then sees.
		int type = selectStrategy(id, request);
		UrlBuildStrategy builder = builders.get(type);
		logger.d("buildUrl urlType = " + builder.getClass().getSimpleName());
		return builder.buildUrl(id, request);
	}
}
