package app.action;

/**
 * Request subtype that declares no members of its own.
 */
public final class EntityInfoRequest extends Request {

}
