/*
 * An HttpRequest fixed to the PUT method, with every other argument passed straight to the
 * superclass constructor.
 */
package app.settings;

import network.HttpMethod;
import network.HttpRequestFactory;

public final class PutSettingsRequest extends HttpRequest {
  public PutSettingsRequest(
      io.fabric.sdk.android.Kit kitData, String url, String apiKey, HttpRequestFactory requestFactory) {
    super(kitData, url, apiKey, requestFactory, HttpMethod.PUT);
  }
}
