/*
 * Reports how loopback SMS verification ended: a matched code or a timeout.
 */
package com.garveno.client.signup;

public interface SmsStatusListener {
	void onVerified(boolean verifiedCodeFromSMS);
	void onTimedOut(boolean timedOut);
}
