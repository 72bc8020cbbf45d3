/*
 * Contract for reading, writing, checking and clearing cookies keyed by URL.
 */
package l.b.b.b.e.q.cookie;

public interface CookieAccess {
	public String getCookie(String url);
    public void removeAllCookies();
    public boolean hasCookies();
	public void setCookie(String url, String value);
}
