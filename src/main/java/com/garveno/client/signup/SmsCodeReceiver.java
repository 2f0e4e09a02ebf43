/*
 * Reads regular incoming text messages and passes the first digit run of each matching one, with
 * its sender address, to a CodeListener. It checks the standard SMS action itself instead of going
 * through BaseSmsReceiver.
 */
package com.garveno.client.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import logging.AppLogger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Receiver for SMS messages
// For texts containing "GARVENO", reports the first run of three or more digits as the verification code
public final class SmsCodeReceiver extends BroadcastReceiver {
	/**
	 * Matches only digits, at least three of them. For example, "Garveno code 48213" gives 48213,
	 * and a code containing letters would not be found whole.
	 */
	private static Pattern CODE_PATTERN = Pattern.compile("[0-9][0-9][0-9]+");
	private static Matcher codeMatcher = CODE_PATTERN.matcher("");
	CodeListener listener;

	public SmsCodeReceiver(CodeListener l) {
		listener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		try {
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			// iterate sms pdus
			for (Object pdu : pdus) {
				SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdu);

				// Uppercasing with the English locale makes the "GARVENO" check ignore case in the
				// incoming text.
				String msg = smsMsg.getDisplayMessageBody().toUpperCase(Locale.ENGLISH);
				String sender = smsMsg.getOriginatingAddress();

				if (msg.contains("GARVENO")) {
					codeMatcher.reset(msg);
					// Only the first match in each message is reported, and later digit runs are
					// ignored.
					if (codeMatcher.find()) {
						listener.onCodeReceived(codeMatcher.group(0), sender);
					}
				}
			}
			return;
		} catch (Exception e) {
			AppLogger.i(e);
		}
	}
}
