/*
 * Builds afts urls for ids that contain a slash by turning the id into an encoded path under
 * afts/path/ rather than a query parameter. encodePath splits the id on slashes and encodes each
 * segment on its own, and the image url appends the encoded zoom as one more segment.
 * MdnPathProvider reuses encodePath.
 */
package app.url.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

import app.url.UrlOptions;
import app.url.api.AftsUrlProvider;
import app.url.common.CommonUrlProvider;

/**
 * Ids that are paths ("a/b/c"): each segment is kept and encoded under afts/path/.
 */
public class AftsPathProvider implements AftsUrlProvider {

	private static final AftsPathProvider INSTANCE = new AftsPathProvider();

	public static AftsPathProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isMatch(String aftsId) {
		return !TextUtils.isEmpty(aftsId) && aftsId.indexOf('/') >= 0;
	}

	/**
	 * Empty segments from leading, trailing or doubled slashes are dropped, so "/a//b c/" gives
	 * "a/b%20c"; an id made only of slashes gives an empty string.
	 */
	static String encodePath(String path) {
		StringBuilder out = new StringBuilder();
		for (String segment : path.split("/")) {
			if (segment.isEmpty()) continue;
			if (out.length() > 0) out.append('/');
			out.append(Uri.encode(segment));
		}
		return out.toString();
	}

	@Override
	public String genImageUrl(String aftsId, String zoom, String bizId, APImageMarkRequest watermarkService,
			UrlOptions options) {
		return CommonUrlProvider.compose("afts/path/" + encodePath(aftsId) + "/" + Uri.encode(zoom), bizId, options);
	}

	@Override
	public String genFileUrl(String aftsId, String bizId, UrlOptions options) {
		return CommonUrlProvider.compose("afts/path/" + encodePath(aftsId), bizId, options);
	}
}
