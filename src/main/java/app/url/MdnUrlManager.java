/*
 * Turns an MDN id into a file or image URL by asking a fixed, ordered chain of providers and
 * delegating to the first whose isMatch accepts the id. The chain is MdnPathProvider, then
 * CommonUrlProvider, then MdnFallbackProvider, built once per instance; one shared instance comes
 * from the holder class. No options or watermark are passed here. If nothing matches, the call
 * logs and returns null.
 */
package app.url;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.url.api.MdnUrlGenerator;
import app.url.api.MdnUrlProvider;
import app.url.common.CommonUrlProvider;
import app.url.fallback.MdnFallbackProvider;
import app.url.provider.MdnPathProvider;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class MdnUrlManager implements MdnUrlGenerator {
	public static final Logger logger = UrlUtils
			.createLogger("MdnUrlManager");

	/**
	 * Scanned in insertion order, so the path provider is tried before the common and fallback
	 * providers.
	 */
	public List<MdnUrlProvider> urlProviders;

	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
	public static class InstanceHolder {
		public static MdnUrlManager instance = new MdnUrlManager();

		public static MdnUrlManager getInstance() {
			return instance;
		}
	}

	public static MdnUrlManager getInstance() {
		return InstanceHolder.getInstance();
	}

	public MdnUrlManager() {
		urlProviders = new ArrayList();
		urlProviders.clear();
		urlProviders.add(MdnPathProvider.getInstance());
		urlProviders.add(CommonUrlProvider.getInstance());
		urlProviders.add(MdnFallbackProvider.getInstance());
	}

	@Override
	public String genFileUrl(String mdnId, String bizId) {
		// Returns on the first match; a provider that matches but yields null still ends the
		// search.
		for (MdnUrlProvider provider : urlProviders) {
			if (provider.isMatch(mdnId)) {
				logger.d("genFileUrl match> " + provider.getClass().getSimpleName());
				return provider.genFileUrl(mdnId, bizId);
			}
		}
		logger.d("genFileUrl match> null ");
		return null;
	}

	@Override
	public String genImageUrl(String mdnId, String zoom, String bizId) {
		// Same first-match walk as genFileUrl, forwarding zoom and bizId unchanged; callers such
		// as MdnUrlBuilder supply the "original" zoom default.
		for (MdnUrlProvider provider : urlProviders) {
			if (provider.isMatch(mdnId)) {
				logger.d("genImageUrl match> " + provider.getClass().getSimpleName());
				return provider.genImageUrl(mdnId, zoom, bizId);
			}
		}
		logger.d("genFileUrl match> null ");
		return null;
	}

}
