package network;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens the connections of the settings calls.
 */
public interface HttpRequestFactory {

    HttpURLConnection open(HttpMethod method, String url) throws IOException;
}
