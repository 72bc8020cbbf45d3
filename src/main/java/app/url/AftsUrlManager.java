/*
 * Turns an AFTS id into an image or file URL by walking a fixed, ordered chain of providers and
 * delegating to the first one whose isMatch accepts the id. The chain is built once in the
 * constructor (AftsPathProvider, then CommonUrlProvider, then AftsFallbackProvider), so an earlier
 * provider wins whenever several match the same id. One shared instance is created on first use
 * through the holder class. When no provider matches, both generators log and return null.
 */
package app.url;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.url.api.AftsUrlGenerator;
import app.url.api.AftsUrlProvider;
import app.url.common.CommonUrlProvider;
import app.url.fallback.AftsFallbackProvider;
import app.url.provider.AftsPathProvider;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class AftsUrlManager implements AftsUrlGenerator {
	public static final Logger logger = UrlUtils
			.createLogger("AftsUrlManager");

	/**
	 * Lookup order matters: the list is scanned front to back and the first match returns, so
	 * inserting a provider earlier changes which URL an id gets.
	 */
	public List<AftsUrlProvider> urlProviders;

	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
	public static class InstanceHolder {
		/**
		 * Created when InstanceHolder is first touched, which the JVM's class initialization runs
		 * once even under concurrent first calls.
		 */
		public static AftsUrlManager instance = new AftsUrlManager();

		public static AftsUrlManager getInstance() {
			return instance;
		}
	}

	public static AftsUrlManager getInstance() {
		return InstanceHolder.getInstance();
	}

	public AftsUrlManager() {
		urlProviders = new ArrayList();
		urlProviders.clear();
		urlProviders.add(AftsPathProvider.getInstance());
		urlProviders.add(CommonUrlProvider.getInstance());
		urlProviders.add(AftsFallbackProvider.getInstance());
	}

	@Override
	public String genImageUrl(String aftsId, String zoom, String bizId,
			APImageMarkRequest watermarkService, UrlOptions options) {
		// Only the first matching provider is asked; later providers are never consulted, even if
		// the chosen one returns null.
		for (AftsUrlProvider provider : urlProviders) {
			if (provider.isMatch(aftsId)) {
				logger.d("genImageUrl match> " + provider.getClass().getSimpleName());
				return provider.genImageUrl(aftsId, zoom, bizId,
						watermarkService, options);
			}
		}
		logger.d("genFileUrl match> null ");
		return null;
	}

	@Override
	public String genFileUrl(String aftsId, String bizId, UrlOptions options) {
		for (AftsUrlProvider provider : urlProviders) {
			if (provider.isMatch(aftsId)) {
				logger.d("genFileUrl match> " + provider.getClass().getSimpleName());
				return provider.genFileUrl(aftsId, bizId, options);
			}
		}
		logger.d("genFileUrl match> null ");
		return null;

	}

	/**
	 * Convenience overload that passes null options; how a provider treats null options is up to
	 * that provider.
	 */
	public String genFileUrl(String aftsId, String bizId) {
		return this.genFileUrl(aftsId, bizId, null);
	}

	public String genImageUrl(String aftsId, String zoom, String bizId,
			APImageMarkRequest watermarkService) {
		return this.genImageUrl(aftsId, zoom, bizId, watermarkService, null);
	}
}
