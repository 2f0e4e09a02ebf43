/*
 * Action subtype that declares no members of its own.
 */
package app.action;

public final class EntityInfoAction extends Action {

}
