/*
 * Receives each candidate code found in an SMS, together with the sender's address.
 */
package com.garveno.client.signup;

public interface CodeListener {
	public void onCodeReceived(String verificationCode, String callerIdFrom);
}
