/*
 * Process-wide cookie session: one lazily created CookieManager is installed as the default
 * CookieHandler, so java.net HTTP connections store cookies in it and the PHPSESSID value can be
 * read back.
 */
package net.jalvovia;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.List;

public class SessionManager {

    public static class SessionHolder {
        /**
         * Created on first access through class initialization, which the JVM runs once even under
         * concurrent access.
         */
        public static final SessionManager instance = new SessionManager();
    }

    public CookieManager cookieManager;

    private SessionManager() {
        cookieManager = new CookieManager();
        // Replaces any default handler already installed for the whole process.
        CookieHandler.setDefault(cookieManager);
    }

    public String getSessionId() {
        String sessionId = "";
        CookieStore store = cookieManager.getCookieStore();
        List<HttpCookie> cookies = store.getCookies();

        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals("PHPSESSID")) {
                // Values of every PHPSESSID cookie in the store, from any host, are concatenated;
                // with none the result is "".
                sessionId += cookie.getValue();
            }
        }

        return sessionId.trim();
    }

}
