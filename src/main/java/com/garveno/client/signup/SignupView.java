package com.garveno.client.signup;

public interface SignupView {
	void showPhoneEntry();
	void showCodeEntry();
	void showStep(VerificationManager.VerificationEvent event);
	void showMessage(String msg);
	void showLoading();
	void showSimCheck();
	void showDone();
	void showRetry();
	void showCountryError();
	void showFlashCall();
	void showNetworkError();
	void showProfile();
}
