package geolocation;

/**
 * Holds the hostname and IP address for this location, if available.
 */
public final class IpAddressInfo {

  private String ip;
  private String hostName;

  /**
   * No constructor or setter in this class assigns these fields.
   */
  public String getIp() {
    return ip;
  }

  public String getHostName() {
    return hostName;
  }
}
