/*
 * Builds afts and mdn urls for ids made of plain characters, through one shared instance that
 * serves as both an AftsUrlProvider and an MdnUrlProvider. Each gen method encodes the id, and
 * zoom if given, into a path and passes it to compose. compose then adds query pairs, bizType and,
 * when a token is requested, the expiry. The mdn methods pass null options, so their urls never
 * carry t.
 */
package app.url.common;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

import app.url.UrlOptions;
import app.url.UrlUtils;
import app.url.api.AftsUrlProvider;
import app.url.api.MdnUrlProvider;

/**
 * Plain ids (letters, digits, '-', '_', '*', '.') on the download host:
 * {host}/afts/file/{id}?bizType=..  and  {host}/afts/img/{id}/{zoom}?bizType=..; with a token
 * requested, the expiry in seconds is added as t=.
 */
public class CommonUrlProvider implements AftsUrlProvider, MdnUrlProvider {

	private static final CommonUrlProvider INSTANCE = new CommonUrlProvider();

	public static CommonUrlProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isMatch(String id) {
		// Null or empty ids fail. For example, "ab-1_c.jpg" matches, while "a/b" and "a b" do not.
		return !TextUtils.isEmpty(id) && id.matches("[A-Za-z0-9_*.\\-]+");
	}

	/** The url for a path under the download host, with bizType, zoom and token expiry. */
	public static String compose(String path, String bizId, UrlOptions options, String... query) {
		// appendEncodedPath keeps path as given, so each gen method encodes its segments first
		// with Uri.encode, which also escapes '/'.
		Uri.Builder builder = Uri.parse(UrlUtils.getDownloadHost()).buildUpon().appendEncodedPath(path);
		// query holds name and value pairs. With an odd count the last name is dropped; for
		// example, ("w", "1", "h") adds only w=1.
		for (int i = 0; i + 1 < query.length; i += 2) {
			builder.appendQueryParameter(query[i], query[i + 1]);
		}
		if (!TextUtils.isEmpty(bizId)) {
			builder.appendQueryParameter("bizType", bizId);
		}
		// Null options or useToken false leave t out. Otherwise the expiry value from options is
		// appended as a decimal string.
		if (options != null && options.getUseToken()) {
			builder.appendQueryParameter("t", String.valueOf(options.getExpireTime()));
		}
		return builder.build().toString();
	}

	@Override
	public String genImageUrl(String aftsId, String zoom, String bizId, APImageMarkRequest watermarkService,
			UrlOptions options) {
		// For ids that pass isMatch, Uri.encode changes nothing, because it leaves letters,
		// digits, '_', '*', '.' and '-' as they are. For example, id "abc", zoom "100w" and bizId
		// "feed" give {host}/afts/img/abc/100w?bizType=feed.
		return compose("afts/img/" + Uri.encode(aftsId) + "/" + Uri.encode(zoom), bizId, options);
	}

	@Override
	public String genFileUrl(String aftsId, String bizId, UrlOptions options) {
		return compose("afts/file/" + Uri.encode(aftsId), bizId, options);
	}

	@Override
	public String genFileUrl(String mdnId, String bizId) {
		// With null options, the only query added is bizType, and only if bizId is non-empty.
		return compose("mdn/file/" + Uri.encode(mdnId), bizId, null);
	}

	@Override
	public String genImageUrl(String mdnId, String zoom, String bizId) {
		return compose("mdn/img/" + Uri.encode(mdnId) + "/" + Uri.encode(zoom), bizId, null);
	}
}
