package app.action;

/**
 * Base of the events ApiClient posts on EventBus when a request has failed (after its retry).
 */
public class Request {
}
