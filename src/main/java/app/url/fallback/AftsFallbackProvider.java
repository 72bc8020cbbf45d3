/*
 * Builds afts image and file urls for any non-null id by handing the whole id to
 * CommonUrlProvider.compose as the id query parameter, with zoom added as a second parameter for
 * images. One shared instance is exposed through getInstance.
 */
package app.url.fallback;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

import app.url.UrlOptions;
import app.url.api.AftsUrlProvider;
import app.url.common.CommonUrlProvider;

/**
 * Any other non-null afts id: passed whole as the id query parameter.
 */
public class AftsFallbackProvider implements AftsUrlProvider {

	private static final AftsFallbackProvider INSTANCE = new AftsFallbackProvider();

	public static AftsFallbackProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isMatch(String aftsId) {
		// Matches every non-null id, including an empty one, so null is the only id this provider
		// refuses.
		return aftsId != null;
	}

	@Override
	public String genImageUrl(String aftsId, String zoom, String bizId, APImageMarkRequest watermarkService,
			UrlOptions options) {
		return CommonUrlProvider.compose("afts/img", bizId, options, "id", aftsId, "zoom", zoom);
	}

	@Override
	public String genFileUrl(String aftsId, String bizId, UrlOptions options) {
		return CommonUrlProvider.compose("afts/file", bizId, options, "id", aftsId);
	}
}
