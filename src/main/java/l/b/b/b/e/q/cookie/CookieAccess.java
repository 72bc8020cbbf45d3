package l.b.b.b.e.q.cookie;

/**
 * URL-keyed cookie operations. CookieStore forwards every call unchanged to one implementation.
 */
public interface CookieAccess {
	public String getCookie2(String url);
    public void removeAllCookies();
    public boolean hasCookies2();
	public void setCookie2(String url, String value);
}
