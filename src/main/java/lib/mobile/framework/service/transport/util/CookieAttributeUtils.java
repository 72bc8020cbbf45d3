package lib.mobile.framework.service.transport.util;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;

/** Attributes of a parsed cookie that the Cookie interface itself does not expose. */
public class CookieAttributeUtils {

    /** Whether the Set-Cookie header carried HttpOnly (attribute names are kept in lower case). */
    public static boolean isHttpOnly(Cookie cookie) {
        return cookie instanceof ClientCookie && ((ClientCookie) cookie).containsAttribute("httponly");
    }
}
