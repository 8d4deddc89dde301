/*
 * Holds the values that HttpConnector sends as request headers, plus url and session. Values are
 * set on the builder's public fields and copied once by build(), so later builder changes leave an
 * already built config untouched, though its own fields stay public and writable.
 */
package net.jalvovia;

public class RequestConfig implements RequestHeadersSource {

    public String authToken;
    public String session;
    public String userAgent;
    public String referer;
    public String salt;
    public String authorization;
    public String url;

    /**
     * Copies every builder field except extra. The constructor is private, so instances come from
     * RequestConfigBuilder.build().
     */
    private RequestConfig(RequestConfigBuilder configBuilder) {
        this.authToken = configBuilder.authToken;
        this.session = configBuilder.session;
        this.userAgent = configBuilder.userAgent;
        this.referer = configBuilder.referer;
        this.salt = configBuilder.salt;
        this.authorization = configBuilder.authorization;
        this.url = configBuilder.url;
    }

    public static class RequestConfigBuilder {

        public String authToken;
        public String session;
        public String userAgent;
        public String referer;
        public String salt;
        public String authorization;
        public String url;

        /**
         * Kept on the builder only; build() does not carry it into RequestConfig.
         */
        public String extra;

        public RequestConfig build() {
            // Each call returns a new, independent RequestConfig built from the builder's current
            // values.
            return new RequestConfig(this);
        }
    }
}
