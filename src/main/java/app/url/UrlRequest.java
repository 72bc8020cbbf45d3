/*
 * Mutable description of one URL request: the source kind (0 file, 1 image, as the builders switch
 * on), an https preference, the uri type filled in by UrlBuilder, cache use, token expiry, and
 * optional zoom and bizId query values. The params map is created only when a non-empty zoom or
 * bizId is set.
 */
package app.url;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class UrlRequest {
	public final int sourceType;
	public boolean preferHttps;
	/**
	 * Written by UrlBuilder.selectStrategy for AFTS and Django ids only; http ids leave it
	 * unchanged.
	 */
	public int uriType;
	public boolean useCache = false;
	public int expireTime = UrlUtils.getTokenExpireTime();
	/**
	 * Stays null until setZoom or setBizId receives a non-empty value; DjangoUrlBuilder passes it
	 * straight to UrlComposer, null included.
	 */
	public Map<String, String> params;

	public UrlRequest(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setZoom(String zoom) {
		// Null or empty input is ignored, so it cannot clear a zoom set earlier.
		if (TextUtils.isEmpty(zoom)) {
			return;
		}
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("zoom", zoom);
	}

	public void setBizId(String bizId) {
		if (TextUtils.isEmpty(bizId)) {
			return;
		}
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("bizId", bizId);
	}

	public void setExpireTime(int time) {
		this.expireTime = time;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public String getZoom() {
		// Returns "" only when no params exist; if the map exists without this key the result is
		// null, e.g. after only setBizId("x") getZoom() gives null.
		return params != null ? params.get("zoom") : "";
	}

	public String getBizId() {
		return params != null ? params.get("bizId") : "";
	}

	@Override
	public String toString() {
		return "Request{" + "sourceType=" + sourceType + ", preferHttps="
				+ preferHttps + ", params=" + params + '}';
	}
}
