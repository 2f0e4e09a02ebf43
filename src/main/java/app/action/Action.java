package app.action;

/**
 * Base of the events ApiClient posts on EventBus when a request succeeds.
 */
public class Action {
}
