/*
 * Screen states the signup flow can switch the UI to, from waiting for a code or a flash call
 * through to verified, failure and network error.
 */
package com.garveno.client.signup;

public interface SignupView {
	void showCodeChecking();
	void showFlashCallWait();
	void showVerified(VerificationManager.VerificationEvent event);
	void showReceivedCode(String code);
	void showInvalidCode();
	void showCallAvailable();
	void showDone();
	void showCountryUnsupported();
	void showFlashCallRetry();
	void showFailure();
	void showNetworkError();
	void showCodeWait();
}
