package geolocation;

import java.util.Map;

/**
 * Holds the currency information for this location, if available.
 */
public final class Currency {

  private String name;
  private String code;

  /**
   * Missing keys leave fields null, and non-string values throw ClassCastException.
   */
  Currency(Map map) {
    name = (String) map.get("name");
    code = (String) map.get("code");
  }
}
