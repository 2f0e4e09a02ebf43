/*
 * Request subtype with an empty body and no state.
 */
package app.action;

public final class MyPhotosRequest extends Request {

}
