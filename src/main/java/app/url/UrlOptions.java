/*
 * Immutable bundle of URL options (whether to use a token, its expiry, whether to force a refresh)
 * filled from a mutable builder. Any setter not called keeps the builder default: token on, expiry
 * from UrlUtils.getTokenExpireTime at the moment the builder was created, no forced refresh.
 */
package app.url;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class UrlOptions {
	public final boolean useToken;
	public final int expireTime;
	public final boolean forceRefresh;

	/**
	 * Copies the builder's current values, so changing the builder after build() does not alter
	 * this object.
	 */
	public UrlOptions(UrlOptionsBuilder builder) {
		useToken = UrlOptionsBuilder.getUseToken(builder);
		expireTime = UrlOptionsBuilder.getExpireTime(builder);
		forceRefresh = UrlOptionsBuilder.getForceRefresh(builder);
	}

	public boolean getForceRefresh() {
		return forceRefresh;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public boolean getUseToken() {
		return useToken;
	}

	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
	public static class UrlOptionsBuilder {
		public boolean useToken = true;
		/**
		 * Evaluated per builder instance, so each new builder picks up the expiry configured in
		 * AppConfig at that time.
		 */
		public int expireTime = UrlUtils.getTokenExpireTime();
		public boolean forceRefresh = false;

		public static boolean getUseToken(UrlOptionsBuilder builder) {
			return builder.useToken;
		}

		public static int getExpireTime(UrlOptionsBuilder builder) {
			return builder.expireTime;
		}

		public static boolean getForceRefresh(UrlOptionsBuilder builder) {
			return builder.forceRefresh;
		}

		/**
		 * A builder can be reused; each build() snapshots whatever values it holds at that call.
		 */
		public UrlOptions build() {
			return new UrlOptions(this);
		}

		public UrlOptionsBuilder setForceRefresh(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
			return this;
		}

		public UrlOptionsBuilder setExpireTime(int expireTime) {
			this.expireTime = expireTime;
			return this;
		}

		public UrlOptionsBuilder setUseToken(boolean useToken) {
			this.useToken = useToken;
			return this;
		}
	}
}
