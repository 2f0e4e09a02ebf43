package app.settings;

import network.HttpMethod;
import network.HttpRequestFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A call to the settings server: one url and method, sent with the app's API key.
 */
public class HttpRequest {
    protected final io.fabric.sdk.android.Kit kit;
    private final String url;
    private final String apiKey;
    private final HttpRequestFactory requestFactory;
    private final HttpMethod method;

    public HttpRequest(io.fabric.sdk.android.Kit kit, String url, String apiKey, HttpRequestFactory requestFactory, HttpMethod method) {
        this.kit = kit;
        this.url = url;
        this.apiKey = apiKey;
        this.requestFactory = requestFactory;
        this.method = method;
    }

    /**
     * Opens the connection; a non-null query is appended to the url.
     */
    protected HttpURLConnection open(String query) throws IOException {
        HttpURLConnection connection = requestFactory.open(method, query == null ? url : url + "?" + query);
        connection.setRequestProperty("X-API-Key", apiKey);
        return connection;
    }
}
