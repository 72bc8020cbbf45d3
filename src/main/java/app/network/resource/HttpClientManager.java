/*
 * Builds one Apache HttpClient with default request timeouts, and getHttpClient returns that same
 * client on every call.
 */
package app.network.resource;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * The HTTP client that workers send through (Apache HttpClient, pooled connections).
 */
public class HttpClientManager {
    private final HttpClient httpClient;

    public HttpClientManager() {
        // Values are milliseconds: 15000 allows 15 s to connect, and 30000 allows 30 s without
        // data while reading.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(15000)
                .setSocketTimeout(30000)
                .build();
        httpClient = HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
