/*
 * A CookieAccess backed by Android's WebView CookieManager, fetched lazily and cached in a static
 * field; each interface method goes through getCookieManager. If fetching the platform manager
 * throws, the error is logged, reported as a performance event at most once per three minutes, and
 * an EmptyAndroidCookieManager is returned instead. The field stays null in that case, so the next
 * call tries the platform again.
 */
package l.b.b.b.e.q.cookie;

import android.webkit.CookieManager;

import java.util.concurrent.TimeUnit;

import lib.mobile.framework.service.monitor.perf.PerformanceLog;
import lib.mobile.framework.service.monitor.perf.PerformanceLogger;
import lib.mobile.framework.service.transport.http.EmptyAndroidCookieManager;
import app.network.util.ApiEventDelegator;
import lib.mobile.framework.service.transport.util.LogUtil;

public class DefaultCookieManager implements CookieAccess {
    /**
     * the default instance of the android CookieManager, a link to the framework implementation 
     */
    public static volatile CookieManager cookieManager;

    public DefaultCookieManager() {
       
    }

    @Override
    public String getCookie(String url) {
    	return getCookieManager().getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        getCookieManager().setCookie(url, value);
    }
	@Override
    public void removeAllCookies() {
        getCookieManager().removeAllCookie();
    }

	@Override
	public boolean hasCookies() {
		return getCookieManager().hasCookies();
	}
    
    
    /**
     * get the default internal cookie manager.
     * get the android CookieManager via a singleton pattern
     * 
     * when exceptions occur, return {@link EmptyAndroidCookieManager}.
     */
    public static CookieManager getCookieManager(){
        if (cookieManager!=null){
            return cookieManager;
        }
        
        synchronized (DefaultCookieManager.class) {
            if (cookieManager!=null){
                return cookieManager;
            }

	        // Throwable is caught so that errors as well as exceptions fall back. The field is
	        // assigned only when the platform call succeeds.
	        try {
			    cookieManager = CookieManager.getInstance();
			    return cookieManager;
	        } catch (Throwable ex) {
	            LogUtil.error(TAG, "getCookieManager fail. will use EmptyAndroidCookieManager. exception msg: "+ex.toString());
	            logWebViewError(ex);
	            return EmptyAndroidCookieManager.getInstance();
	        }
        }
    }

    /**
     * Holds the milliseconds of the last reported failure; it starts at 0, so the first failure is
     * reported.
     */
    public static long lastLogTime; //reduce send log when error happen more
    public static void logWebViewError(Throwable cause){
        try {
            long nowTime = System.currentTimeMillis();
            // Worked example: a failure at t=0 is reported, one at 2 minutes (120000 < 180000 ms)
            // is dropped, and one at 3 minutes is sent.
            if (nowTime - lastLogTime < TimeUnit.MINUTES.toMillis(3)){
                return;
            }
            lastLogTime = nowTime;

            PerformanceLog logItem = new PerformanceLog();
            logItem.setCategory("MISC");
            logItem.setEvent("WebView_error");
            logItem.setCount(1);
            // The root cause's text is reported rather than the text of a wrapping exception.
            cause = ApiEventDelegator.getRootCause(cause);
            logItem.getExtParams().put("cause", cause.toString());
            PerformanceLogger.log(logItem);
            LogUtil.debug(TAG, "perfLog:"+logItem.toString());
        } catch (Throwable e2) {
            LogUtil.error(TAG, "tryPerfLog ex= "+e2.toString());
        }
    }
    
    private static final String TAG = "ANetDefaultCookieManager";
}
