/*
 * Pass-through strategy that UrlBuilder uses for ids already recognized as http URLs: the input is
 * returned unchanged and the request is ignored.
 */
package app.url.builder;

import com.alipay.mobile.framework.MpaasClassInfo;

import app.url.UrlRequest;
import app.url.api.UrlBuildStrategy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class OriginalUrlBuilder implements UrlBuildStrategy {
	@Override
	public String buildUrl(String url, UrlRequest request) {
		return url;
	}
}
