/*
 * Settings request reusing HttpRequest with the method fixed to POST; callers supply kit, URL, API
 * key and factory.
 */
package app.settings;

import network.HttpMethod;
import network.HttpRequestFactory;

public final class SettingsPostRequest extends HttpRequest {

    public SettingsPostRequest(io.fabric.sdk.android.Kit kit, String url, String apiKey, HttpRequestFactory requestFactory) {
        super(kit, url, apiKey, requestFactory, HttpMethod.POST);
    }
}
