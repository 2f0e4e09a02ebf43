/*
 * Builds a query string from a SettingsRequest and sends it as a GET through the inherited open(),
 * which adds the API key header. A 200 response body is then parsed as one JSON object.
 */
package app.settings;

import network.HttpMethod;
import network.HttpRequestFactory;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Fetches the settings with a GET that carries the request's fields as query parameters.
 */
final class SettingsHttpRequest extends HttpRequest implements RequestBuilder {

    SettingsHttpRequest(io.fabric.sdk.android.Kit kit, String apiKey, String url, HttpRequestFactory requestFactory) {
        super(kit, url, apiKey, requestFactory, HttpMethod.GET);
    }

    /**
     * Returns null when the server cannot be reached or answers with anything but 200 and JSON.
     */
    @Override
    public JSONObject toJson(SettingsRequest request) {
        // Names and values alternate: each even index holds a parameter name and the next index
        // its value. installerId is always sent, because String.valueOf turns the int into text.
        String[] params = {"deviceModel", request.deviceModel, "osBuildVersion", request.osBuildVersion,
                "installationId", request.installationId, "appIdentifier", request.appIdentifier,
                "osVersion", request.osVersion, "appBuildVersion", request.appBuildVersion,
                "appDisplayVersion", request.appDisplayVersion, "appName", request.appName,
                "installerId", String.valueOf(request.installerId), "instanceId", request.instanceId};
        try {
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                // Null values are skipped entirely, and only the first pair written goes without a
                // leading '&'. Example: deviceModel "A B" and a null osBuildVersion give
                // "deviceModel=A+B&installationId=...".
                if (params[i + 1] != null) {
                    query.append(query.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            HttpURLConnection connection = open(query.toString());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes next() return the whole stream as one token. An empty
                // body throws, and the catch turns that into null.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
