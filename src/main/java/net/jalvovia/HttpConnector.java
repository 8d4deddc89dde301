/*
 * Opens a URLConnection to a configured URL and sets request headers from a RequestConfig, leaving
 * it unconnected for the caller.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnector {

    /**
     * Stays null if the URL is malformed or opening fails, since those exceptions are only
     * printed.
     */
    public URLConnection connection;

    public HttpConnector(RequestHeadersSource requestHeadersSource) {
        try {
            // The source must be a RequestConfig; any other implementation fails the cast with
            // ClassCastException.
            connection = new URL(((RequestConfig) requestHeadersSource).url).openConnection();

            connection.setRequestProperty("User-Agent", ((RequestConfig) requestHeadersSource).userAgent);
            connection.setRequestProperty("Salt", ((RequestConfig) requestHeadersSource).salt);
            connection.setRequestProperty("Auth", ((RequestConfig) requestHeadersSource).authToken);
            connection.setRequestProperty("Referer", ((RequestConfig) requestHeadersSource).referer);
            connection.setRequestProperty("Authorization", ((RequestConfig) requestHeadersSource).authorization);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
