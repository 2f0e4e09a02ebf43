/*
 * Subtype of Action that adds no fields or methods of its own.
 */
package app.action;

public final class ClearAction extends Action {

}
