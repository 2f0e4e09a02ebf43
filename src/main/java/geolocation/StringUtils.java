/*
 * Null-safe emptiness check that returns a boxed Boolean, never null.
 */
package geolocation;

final class StringUtils {

  static Boolean isNullOrEmpty(String s) {
    return s == null || s.equals("");
  }
}
