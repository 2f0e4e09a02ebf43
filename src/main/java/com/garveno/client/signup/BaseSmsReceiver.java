/*
 * Turns incoming SMS broadcasts into messages and sends every code-like token from matching texts,
 * with its sender, to a CodeListener. Subclasses choose the intent action to accept and how each
 * message body is read.
 */
package com.garveno.client.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import logging.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Base receiver for SMS messages
// For message bodies containing "GARVENO", reports each run of three or more
// letters or digits as a possible verification code.
public abstract class BaseSmsReceiver extends BroadcastReceiver {
	private final CodeListener listener;
	/**
	 * The pattern matches only uppercase letters and digits, so extractBody must return an
	 * uppercased body. For example, "GARVENO CODE AB12C" reports GARVENO, CODE and AB12C, and the
	 * keyword itself counts as a candidate.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("[0-9A-Z][0-9A-Z][0-9A-Z]+");
	/**
	 * One matcher is shared by all instances and is reset for each message before searching.
	 */
	private static final Matcher codeMatcher = CODE_PATTERN.matcher("");

	public BaseSmsReceiver(CodeListener l) {
		listener = l;
	}

	protected abstract String extractBody(SmsMessage message);
	protected abstract String getActionFilter();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!intent.getAction().equals(getActionFilter())) {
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

				String msg = extractBody(smsMsg);
				String sender = smsMsg.getOriginatingAddress();

				if (msg.contains("GARVENO")) {
					codeMatcher.reset(msg);
					while (codeMatcher.find()) {
						// Every match is reported, so the listener has to pick the real code, for
						// example by comparing it with an expected value.
						listener.onCodeReceived(codeMatcher.group(0), sender);
					}
				}
			}
			return;
		} catch (Exception e) {
			// A failure on any PDU is logged, and any later PDUs in the same broadcast are
			// skipped.
			AppLogger.i(e);
		}
	}
}
