/*
 * Builds mdn urls for ids containing a slash as paths under mdn/path/, using
 * AftsPathProvider.encodePath for the segments and appending the encoded zoom as a final segment
 * for images. No UrlOptions are passed to compose.
 */
package app.url.provider;

import android.net.Uri;
import android.text.TextUtils;

import app.url.api.MdnUrlProvider;
import app.url.common.CommonUrlProvider;

/**
 * Mdn ids that are paths ("a/b/c"), under mdn/path/.
 */
public class MdnPathProvider implements MdnUrlProvider {

	private static final MdnPathProvider INSTANCE = new MdnPathProvider();

	public static MdnPathProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isMatch(String mdnId) {
		// Uses the same slash test as the afts path provider: "a/b" matches, while "ab", empty and
		// null do not.
		return !TextUtils.isEmpty(mdnId) && mdnId.indexOf('/') >= 0;
	}

	@Override
	public String genFileUrl(String mdnId, String bizId) {
		return CommonUrlProvider.compose("mdn/path/" + AftsPathProvider.encodePath(mdnId), bizId, null);
	}

	@Override
	public String genImageUrl(String mdnId, String zoom, String bizId) {
		return CommonUrlProvider.compose("mdn/path/" + AftsPathProvider.encodePath(mdnId) + "/" + Uri.encode(zoom),
				bizId, null);
	}
}
