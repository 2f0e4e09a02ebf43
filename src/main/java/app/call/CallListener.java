/*
 * Callback receiving each number that matches the current pattern, once, with the path that found
 * it.
 */
package app.call;

public interface CallListener {
    void onCallMatched(final String number, CallInterceptor.CallAction action);
}
