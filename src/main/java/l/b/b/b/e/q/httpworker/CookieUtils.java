/*
 * Applies cookies from an HTTP response to the shared cookie store and the session holder, and can
 * clear all cookies. setCookies turns each Apache Cookie into a Set-Cookie style string and stores
 * it under the cookie's domain or the request key, collecting name/value pairs as session cookies
 * when asked, then syncs. forceResetCookies, gated by a config switch, decides whether to call
 * resetCookies. resetCookies wipes the transport environment and records in the tracker whether
 * any cookies survived.
 */
package l.b.b.b.e.q.httpworker;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.mobile.framework.service.transport.TransportEnvironment;
import lib.mobile.framework.service.transport.config.TransportConfigKey;
import lib.mobile.framework.service.transport.config.TransportConfigManager;
import lib.mobile.framework.service.transport.http.NetworkCookieManager;
import lib.mobile.framework.service.transport.http.SessionCookieHolder;
import lib.mobile.framework.service.transport.model.TransportContext;
import app.network.util.ApiEventDelegator;
import lib.mobile.framework.service.transport.util.CookieAttributeUtils;
import lib.mobile.framework.service.transport.util.DataItemUtils;
import lib.mobile.framework.service.transport.util.LogUtil;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.DateUtils;

public class CookieUtils {

    private static final String TAG = "HttpWorkerCookieUtils";

    /** 
     * force reset session cookie
     */
	public static void resetCookies(String api, TransportContext tracker){
		// An empty API name skips the reset entirely, so no R_COOKIE marker is written.
		if (TextUtils.isEmpty(api)) {
			return;
		}
		LogUtil.info(TAG, "reset cookie. API="+api);
		TransportEnvironment.reset();
		// reset succeeded when no cookies are left
		boolean resetSuc = !NetworkCookieManager.getCookieStore().hasCookies();
		if (!resetSuc) {
			// R_COOKIE gets F or T in the tracker's data container, so tracker must be non-null
			// whenever api is non-empty.
			DataItemUtils.putValue(tracker.getDataContainer(), "R_COOKIE", "F");
			LogUtil.info(TAG, "reset cookie fail!");
		}else {
			DataItemUtils.putValue(tracker.getDataContainer(), "R_COOKIE", "T");
			LogUtil.info(TAG, "reset cookie success!");
		}
	}
	
	public static void setCookies(List<Cookie> cookies, Context context, boolean initSession, String key) {
		// The switch is read once per call; when it is T, each cookie is stored under its own
		// domain instead of under key.
		boolean useDomain = TransportConfigManager.getInstance().equalsString(TransportConfigKey.SET_COOKIE_KEY_USE_DOMAIN_SWITCH, "T");
		// LinkedHashMap keeps the response order; when a name repeats, the last value wins.
		Map<String, String> sessionCookies = new LinkedHashMap<String, String>();
		for (Cookie cookie : cookies) {
			//set session cookies
			if (initSession && !TextUtils.isEmpty(cookie.getName())
					&& !TextUtils.isEmpty(cookie.getValue())) {
				// Pairs with an empty name or value are left out of the session map but are still
				// written as browser cookies below.
				sessionCookies.put(cookie.getName().trim(), cookie.getValue().trim());
			}

			//set browser cookie
			StringBuilder cookieVal = new StringBuilder();
			// Example: name a, value 1, domain example.com and path / give "a=1;
			// domain=example.com; path=/", followed by expires, Secure and HttpOnly when present.
			cookieVal.append(cookie.getName()).append("=")
					.append(cookie.getValue());
			if (!TextUtils.isEmpty(cookie.getDomain())) {
				cookieVal.append("; domain=")
						.append(cookie.getDomain());
			}

			if (!TextUtils.isEmpty(cookie.getPath())) {
				cookieVal.append("; path=").append(
						cookie.getPath());
			}

			if (cookie.getExpiryDate() != null) {
				try {
					String format = "EEE, dd-MMM-yyyy HH:mm:ss z";
					String expires = DateUtils.formatDate(
							cookie.getExpiryDate(),
							format);
					cookieVal.append("; expires=").append(expires);
				} catch (Throwable e) {
					LogUtil.warn(TAG, "expires format exception. " + e.toString());
				}
			}
			if (cookie.isSecure()) {
				cookieVal.append("; Secure");
			}
			if (CookieAttributeUtils.isHttpOnly(cookie)) {
				cookieVal.append("; HttpOnly");
			}
			String cookieStr = cookieVal.toString();
			
			if (useDomain) {
				String domain = cookie.getDomain();
				// An empty domain falls back to key, "example.com" becomes ".example.com", and
				// ".example.com" is kept as it is.
				if (TextUtils.isEmpty(domain)){
					domain = key;
				} else if (!domain.startsWith(".")){
					domain = "."+domain;
				}
				
				LogUtil.debug(TAG, "set cookie. key="+domain+"  cookie="+ cookie.getName()+" .url="+key);
				NetworkCookieManager.setCookie(domain, cookieStr, context);
			} else {
				LogUtil.debug(TAG, "set cookie. key=" + key + "  cookie=" + cookie.getName());
				NetworkCookieManager.setCookie(key, cookieStr, context);
			}
		}
		if (initSession &&!sessionCookies.isEmpty()){
			// Session cookies are stored under the host extracted from key, not under the cookie's
			// domain.
			SessionCookieHolder.setSessionCookies(ApiEventDelegator.extractHost(key), sessionCookies);
		}
		sessionCookies.clear();
		// Sync runs once after every cookie has been written, not once per cookie.
		NetworkCookieManager.sync();
	}
	
    public static void forceResetCookies(List<Cookie> cookies, String api, TransportContext tracker, String apDomain) {
        if (!TransportConfigManager.getInstance().equalsString(TransportConfigKey.FORCE_RESET_COOKIE, "T")) {
            return;
        }
        // For domains that isSpecialDomain rejects, the reset is unconditional. For accepted
        // domains, it happens only if the response carries that session cookie name (matched
        // case-insensitively), and the break makes it happen at most once.
        if (!ApiEventDelegator.isSpecialDomain(apDomain))
            CookieUtils.resetCookies(api, tracker);
        else {
            // only reset when the response sets the session cookie
            for (Cookie cookie : cookies) {
                String cookieName = cookie.getName();
                if (!TextUtils.isEmpty(cookieName)) {
                    if (cookieName.equalsIgnoreCase("ALIPAYJSESSIONID")) {
                        //reset cookies.
                        CookieUtils.resetCookies(api, tracker);
                        break;
                    }
                }
            }
        }
    }

	
	
	
}
