package app.action;

/**
 * Request subtype that declares no fields, constructor or methods.
 */
public final class ClientInfoRequest extends Request {

}
