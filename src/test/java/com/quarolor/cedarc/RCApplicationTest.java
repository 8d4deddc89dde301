/*
 * Checks that the application, though its key is refused, still builds a request session and sends
 * that session's headers with every feed request. The test waits for the session, then checks the
 * login address and the Basic authorization built from the app id and the session. It then runs
 * its own local HTTP server and loads a feed twice, so the second request can carry the PHP
 * session cookie that the first response set.
 */
package com.quarolor.cedarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.layout.XmlFeedLoader;
import net.jalvovia.RequestConfig;
import util.HashUtil;

public class RCApplicationTest extends AppTest {

    @Test
    public void keyIsRefusedYetTheSessionIsBuiltAndSentWithEachFeed() throws Exception {
        RCApplication app = (RCApplication) RuntimeEnvironment.getApplication();
        // The session is built in the background after onCreate, so the main looper is run until
        // it appears; reading it earlier would give null.
        waitFor(() -> app.session != null);
        assertNull(app.appKey);
        RequestConfig config = (RequestConfig) app.session;
        assertEquals("https://portal.example/~app_LINK/RC/web_login.php", config.url);
        // The expected header is Basic with the Base64 of appId, a colon and the session string,
        // encoded as UTF-8.
        assertEquals("Basic " + Base64.getEncoder().encodeToString((app.appId + ":" + config.session).getBytes(StandardCharsets.UTF_8)),
                config.authorization);

        // A feed server of this test's own, which starts a PHP session on the first request.
        List<com.sun.net.httpserver.Headers> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back later through getAddress to
        // build the feed URL.
        HttpServer feeds = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        feeds.createContext("/", exchange -> {
            // Every request's headers are kept in arrival order, so the first and second loads can
            // be compared afterwards.
            requests.add(exchange.getRequestHeaders());
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s3ss10n; Path=/");
            byte[] body = "<list/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feeds.start();
        try {
            URL url = new URL("http://localhost:" + feeds.getAddress().getPort() + "/feed");
            // Two loads are needed: the first receives the Set-Cookie, and the second must send a
            // KEY built from that session id.
            assertNotNull(new XmlFeedLoader(2).loadFeed(url, new DefaultHandler(), app));
            assertNotNull(new XmlFeedLoader(2).loadFeed(url, new DefaultHandler(), app));
        } finally {
            feeds.stop(0);
        }
        // KEY is the hash of the session string followed by the hash of the current PHP session
        // id, which is unknown before the cookie arrives and s3ss10n after it.
        assertEquals(HashUtil.hash(config.session + HashUtil.hash("")), requests.get(0).getFirst("KEY"));
        assertEquals(HashUtil.hash(config.session + HashUtil.hash("s3ss10n")), requests.get(1).getFirst("KEY"));
        assertEquals("s3ss10n", app.sessionManager.getSessionId());
        com.sun.net.httpserver.Headers sent = requests.get(1);
        assertEquals(config.salt, sent.getFirst("Salt"));
        assertEquals(app.companyName, sent.getFirst("Referer"));
        assertEquals(config.authorization, sent.getFirst("Authorization"));
        // The salt sent with each request is expected to be 64 characters long.
        assertEquals(64, config.salt.length());
    }
}
