/*
 * Builds Django URLs by picking the image or file host from sourceType, composing the path, cache
 * flag and params onto that host, and, when the request prefers https, rewriting the result onto
 * the configured https download host.
 */
package app.url.builder;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.CommonUtils;

import java.net.URI;

import app.core.client.http.file.FileHostProvider;
import app.core.client.http.image.ImageHostProvider;
import app.core.util.UrlComposer;
import app.settings.AppConfig;
import app.url.UrlRequest;
import app.url.UrlUtils;
import app.url.api.UrlBuildStrategy;
import lombok.SneakyThrows;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class DjangoUrlBuilder implements UrlBuildStrategy {
	public static final Logger logger = UrlUtils
			.createLogger("DjangoUrlBuilder");

	public static String getImageHost() {
		return ImageHostProvider.getHost();
	}

	public static String getFileHost() {
		return FileHostProvider.getHost();
	}

	// rewrites the url to https on the configured download host
	@SneakyThrows
	public static String toHttps(String url) {
		// URISyntaxException is checked; @SneakyThrows rethrows it undeclared, so a malformed
		// composed URL propagates out of buildUrl.
		URI uri = new URI(url);

		String scheme = "https";
		String downloadHost = AppConfig.getDownloadConfig().dlHttpsHost;
		// Fixed to 443, replacing whatever port the composed URL carried along with its scheme and
		// host.
		int port = 443;
		return CommonUtils.changeUriByParams(uri, scheme, downloadHost,
				port).toString();
	}

	@Override
	public String buildUrl(String path, UrlRequest request) {
		String hostUrl = null;
		int sourceType = request.sourceType;
		// Note the case order: 1 selects the image host and 0 the file host; anything else throws.
		switch (sourceType) {
		case 1: // image
			hostUrl = getImageHost();
			break;
		case 0: // file
			hostUrl = getFileHost();
			break;
		default:
			throw new IllegalArgumentException("unknown sourceType! id: "
					+ path + ", request: " + request);
		}

		String url = UrlComposer.compose(path, request.useCache,
				request.params, hostUrl);

		// Runs after composing, so both the scheme and the host of the finished URL are replaced
		// by the https download host.
		if (request.preferHttps) {
			url = toHttps(url);
		}
		logger.d("buildUrl url=" + url);
		return url;
	}
}
