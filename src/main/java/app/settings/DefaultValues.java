/*
 * Holds one shared constant, EMPTY_VALUE, which is null rather than a string.
 */
package app.settings;

public final class DefaultValues {

  public static final String EMPTY_VALUE = null;
}
