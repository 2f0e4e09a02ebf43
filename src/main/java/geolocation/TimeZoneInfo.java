package geolocation;

import java.util.Map;

/**
 * Holds the time zone information for this location, if available.
 */
public final class TimeZoneInfo {

  private String name;
  private Double offset;
  private String currentTime;
  private Boolean isDst;
  private Double dstSavings;

  /**
   * Numbers must arrive as Double. An Integer offset such as 5 would throw ClassCastException.
   */
  TimeZoneInfo(Map map) {
    name = (String) map.get("name");
    offset = (Double) map.get("offset");
    currentTime = (String) map.get("current_time");
    isDst = (Boolean) map.get("is_dst");
    dstSavings = (Double) map.get("dst_savings");
  }
}
