/*
 * Action subtype with no members; only its type distinguishes it.
 */
package app.action;

public final class NoopAction extends Action {

}
