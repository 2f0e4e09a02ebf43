/*
 * Request subtype that declares no fields or methods.
 */
package app.action;

public final class NearbySearchRequest extends Request {

}
