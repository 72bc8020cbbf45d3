/*
 * Builds mdn file and image urls for any non-null id by passing the whole id as the id query
 * parameter, plus zoom for images. No UrlOptions exist here, so compose always receives null for
 * them; one shared instance is exposed.
 */
package app.url.fallback;

import app.url.api.MdnUrlProvider;
import app.url.common.CommonUrlProvider;

/**
 * Any other non-null mdn id: passed whole as the id query parameter.
 */
public class MdnFallbackProvider implements MdnUrlProvider {

	private static final MdnFallbackProvider INSTANCE = new MdnFallbackProvider();

	public static MdnFallbackProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isMatch(String mdnId) {
		return mdnId != null;
	}

	@Override
	public String genFileUrl(String mdnId, String bizId) {
		return CommonUrlProvider.compose("mdn/file", bizId, null, "id", mdnId);
	}

	@Override
	public String genImageUrl(String mdnId, String zoom, String bizId) {
		return CommonUrlProvider.compose("mdn/img", bizId, null, "id", mdnId, "zoom", zoom);
	}
}
