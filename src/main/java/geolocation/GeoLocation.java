/*
 * Builds a geolocation record from a parsed JSON map. The status string is always parsed to an
 * integer. Only a 200 status with no message fills the location fields and the nested currency and
 * time zone objects, and otherwise only the message is kept. Only status, city, latitude and
 * longitude are exposed through getters.
 */
package geolocation;

import json.JsonMapValue;

import java.util.Map;

/**
 * Holds the data for a geolocation based on IP address.
 */
public final class GeoLocation {

  private String ip;
  private String continentCode;
  private String continentName;
  private String countryCode2;
  private String countryCode3;
  private String countryName;
  private String countryCapital;
  private String stateProv;
  private String district;
  private String city;
  private String zipcode;
  private String latitude;
  private String longitude;
  private Boolean isEu;
  private String callingCode;
  private String countryTld;
  private String languages;
  private String countryFlag;
  private String isp;
  private String connectionType;
  private String organization;
  private String geonameId;
  private Currency currency;
  private TimeZoneInfo timeZone;
  private Integer statusCode;
  private String message;

  GeoLocation(Map<String, Object> map) {

    // status must be a numeric string: a missing or non-numeric value throws
    // NumberFormatException, and a non-string value throws ClassCastException.
    statusCode = Integer.parseInt((String) map.get("status"));
    // This local shadows the field of the same name, so the field is assigned only in the else
    // branch.
    String message = (String) map.get("message");

    // statusCode is unboxed for the comparison. For example, status "200" with a non-null message
    // still takes the else branch.
    if (statusCode == 200 && message == null) {
      // Each cast throws ClassCastException if the map holds another type under that key, such as
      // a number for latitude, and an absent key leaves the field null.
      ip = (String) map.get("ip");
      continentCode = (String) map.get("continent_code");
      continentName = (String) map.get("continent_name");
      countryCode2 = (String) map.get("country_code2");
      countryCode3 = (String) map.get("country_code3");
      countryName = (String) map.get("country_name");
      countryCapital = (String) map.get("country_capital");
      stateProv = (String) map.get("state_prov");
      district = (String) map.get("district");
      city = (String) map.get("city");
      zipcode = (String) map.get("zipcode");
      latitude = (String) map.get("latitude");
      longitude = (String) map.get("longitude");
      isEu = (Boolean) map.get("is_eu");
      callingCode = (String) map.get("calling_code");
      countryTld = (String) map.get("country_tld");
      languages = (String) map.get("languages");
      countryFlag = (String) map.get("country_flag");
      isp = (String) map.get("isp");
      connectionType = (String) map.get("connection_type");
      organization = (String) map.get("organization");
      geonameId = (String) map.get("geoname_id");

      // The instanceof test rejects both null and non-map values, leaving currency null in either
      // case.
      if (map.get("currency") instanceof JsonMapValue) {
        JsonMapValue currencyMap = (JsonMapValue) map.get("currency");
        currency = new Currency(currencyMap);
      }

      if (map.get("time_zone") instanceof JsonMapValue) {
        JsonMapValue timeZoneMap = (JsonMapValue) map.get("time_zone");
        timeZone = new TimeZoneInfo(timeZoneMap);
      }
    } else {
      this.message = message;
    }
  }

  /**
   * This unboxes statusCode, which the constructor always sets or else throws, so it cannot be
   * null here.
   */
  public int getStatus() {
    return statusCode;
  }

  public String getCity() {
    return city;
  }

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }
}
