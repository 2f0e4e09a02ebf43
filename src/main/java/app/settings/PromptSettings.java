/*
 * Immutable bundle of a prompt's texts and flags: title, message, two button labels, a cancelable
 * flag and a help link paired with hasHelp.
 */
package app.settings;

public final class PromptSettings {

  public final String title;
  public final String message;
  public final String positiveText;
  public final boolean cancelable;
  public final String negativeText;
  public final boolean hasHelp;
  public final String helpUrl;

  /**
   * The cancelable flag sits between the two button texts, so string arguments shift position
   * around it.
   */
  public PromptSettings(
      String title,
      String message,
      String positiveText,
      boolean cancelable,
      String negativeText,
      boolean hasHelp,
      String helpUrl) {

    this.title = title;
    this.message = message;
    this.positiveText = positiveText;
    this.cancelable = cancelable;
    this.negativeText = negativeText;
    this.hasHelp = hasHelp;
    this.helpUrl = helpUrl;
  }


}
