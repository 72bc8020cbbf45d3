/*
 * A process-wide cookie facade: a lazily created singleton forwards every get, set, has and remove
 * call unchanged to its CookieAccess. The constructor sets that CookieAccess to a
 * DefaultCookieManager.
 */
package l.b.b.b.e.q.cookie;

public class CookieStore {
	/**
	 * Public and replaceable; every forwarding method dereferences it, so the methods depend on it
	 * being non-null.
	 */
	public CookieAccess cookieManager = null;
	public static volatile CookieStore instance;
	
	/**
     * create a default cookie manager
     */
    public CookieStore() {
    	cookieManager = new DefaultCookieManager();
    }
 
    /**
     * get the cookie store singleton instance
     */
    public static CookieStore getInstance() {
        if (instance!= null){
        	return instance;
        }
        
        synchronized (CookieStore.class) {
        	// This second check inside the lock stops two threads that both saw null from each
        	// creating a store.
        	if (instance!= null){
            	return instance;
            }
            instance = new CookieStore();
            return instance;
        }
    }
    
    public String getCookie(String url) {
		return cookieManager.getCookie(url);
	}
	public boolean hasCookies() {
		return cookieManager.hasCookies();
	}
	public void removeAllCookies() {
		cookieManager.removeAllCookies();
	}
	public void setCookie(String url, String value) {
		cookieManager.setCookie(url, value);
	}
}
