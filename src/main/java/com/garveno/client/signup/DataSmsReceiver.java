package com.garveno.client.signup;

import android.telephony.SmsMessage;

import java.nio.charset.Charset;
import java.util.Locale;

// Receiver for binary (data) SMS messages
// Reads the message user data as UTF-8 text
public final class DataSmsReceiver extends BaseSmsReceiver {
	public DataSmsReceiver(CodeListener l) {
		super(l);
	}

	@Override
	protected String extractBody(SmsMessage message) {
		byte[] userData = message.getUserData();
		return new String(userData, Charset.forName("UTF-8")).toUpperCase(Locale.ENGLISH);
	}

	@Override
	protected String getActionFilter() {
		return "android.intent.action.DATA_SMS_RECEIVED";
	}
}
