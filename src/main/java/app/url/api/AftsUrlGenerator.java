/*
 * Contract for turning an afts id into an image or file url. CommonUrlProvider implements it by
 * composing a path under the download host.
 */
package app.url.api;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;

import app.url.UrlOptions;

/** Generates download urls for afts ids. */
public interface AftsUrlGenerator {
	String genImageUrl(String aftsId, String zoom, String bizId, APImageMarkRequest watermarkService,
			UrlOptions options);

	String genFileUrl(String aftsId, String bizId, UrlOptions options);
}
