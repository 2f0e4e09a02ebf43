package app.settings;

import app.network.HttpMethod;
import app.network.RequestFactory;

/**
 * Same request as the base class, always sent with POST.
 */
public final class SettingsPostRequest extends BaseSettingsRequest {

    public SettingsPostRequest(io.fabric.sdk.android.i_2 kit, String url, String apiKey, RequestFactory requestFactory) {
        super(kit, url, apiKey, requestFactory, HttpMethod.POST);
    }
}
