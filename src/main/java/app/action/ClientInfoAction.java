package app.action;

/**
 * Action subtype with no state; only its type sets it apart.
 */
public final class ClientInfoAction extends Action {

}
