package net.jalvovia;

/**
 * A source of the request headers that are sent to the servers.
 */
public interface RequestHeadersSource {
}
