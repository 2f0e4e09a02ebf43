/*
 * Verifies the user's number by sending a data SMS to that same number on port 6754, carrying a
 * code derived from the number, and waiting for it to arrive. startVerification stores the code
 * and destination, sets RUNNING, registers a DataSmsReceiver and schedules a 10-second timeout. A
 * matching code from the destination address, or the timeout while still RUNNING, sets FINISHED,
 * unregisters the receiver and notifies the weakly held SmsStatusListener. The singleton keeps
 * this state between calls, and the timeout runs on the executor thread that destroy shuts down.
 */
package com.garveno.client.signup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import account.PhoneAccount;
import countries.CallingCodes;
import hashing.HashUtil;
import phone.GlobalNumber;
import phone.PhoneNumberUtil;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public enum SmsVerificationManager implements CodeListener {
	INSTANCE;

	private BaseSmsReceiver receiver;
	/**
	 * volatile because the timeout runnable reads the state on the executor thread while receiver
	 * callbacks write it on another thread.
	 */
	private volatile VerificationState state = VerificationState.NOT_STARTED;
	private String verificationCode = null;
	private String destinationAddress = null;
	/**
	 * Starts empty, so get() returns null and no listener is called before a verification starts.
	 */
	private WeakReference<SmsStatusListener> listener = new WeakReference<>(null);
	private final SmsManager smsManager = SmsManager.getDefault();
	/**
	 * After destroy calls shutdownNow, this executor rejects new schedules, so a later
	 * startVerification cannot set a timeout.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> timeoutTask = null;

	enum VerificationState {
		NOT_STARTED,
		RUNNING,
		FINISHED
	}

	/**
	 * Sends a loopback data SMS carrying the verification code to the user's own number.
	 */
	public void startVerification(SmsStatusListener listener) {
		String countryCode = PhoneAccount.INSTANCE.getCountryCode();
		String phoneNumber = PhoneAccount.INSTANCE.getPhoneNumber();
		Context context = GarvenoApplication.getContext();

		this.listener = new WeakReference<>(listener);
		this.verificationCode = buildVerificationCode(countryCode, phoneNumber);

		// Gives "+" plus the calling code plus the number, for example "+15550100" for a country
		// with calling code 1 and number "5550100". It is null when the country has no calling
		// code.
		destinationAddress = formatCallingNumber(countryCode, phoneNumber);
		String msg = context.getString(R.string.loopback_sms_msg, verificationCode);
		Intent intent = new Intent("com.garveno.smsSentStatus");
		intent.putExtra("verification_code_extra", verificationCode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// State is set before sending, so the timeout and any received code already see RUNNING.
		state = VerificationState.RUNNING;
		sendCode(msg, pendingIntent);
	}

	private void sendCode(String code, PendingIntent pendingIntent) {
		// The receiver is registered before the send, so a fast reply is not missed.
		registerReceiver();
		scheduleTimeout();
		// The port must match the data authority in registerReceiver. The code parameter holds the
		// full localized message text, not only the code.
		smsManager.sendDataMessage(destinationAddress, null, (short) 6754,
				code.getBytes(Charset.forName("UTF-8")), pendingIntent, null);
	}

	private void scheduleTimeout() {
		timeoutTask = executor.schedule(new Runnable() {
			@Override
			public void run() {
				// The timeout acts only while RUNNING, so a run already finished by a match is not
				// reported as timed out.
				if (state == VerificationState.RUNNING) {
					onTimeout();
				}
			}
		}, 10000L, TimeUnit.MILLISECONDS);
	}

	private void onCodeMatched() {
		state = VerificationState.FINISHED;
		if (timeoutTask != null) {
			timeoutTask.cancel(true);
		}
		timeoutTask = null;
		unregisterReceiver();

		SmsStatusListener l = listener.get();
		if (l != null) {
			l.onVerified(true);
		}
	}

	private void onTimeout() {
		state = VerificationState.FINISHED;
		timeoutTask = null;
		unregisterReceiver();

		SmsStatusListener l = listener.get();
		if (l != null) {
			l.onTimedOut(true);
		}
	}

	private String formatCallingNumber(String countryCode, String phoneNumber) {
		// getCallingCode returns 0 for an unknown country, which the check below turns into null.
		int callingCode = CallingCodes.getInstance().getCallingCode(countryCode.toUpperCase(Locale.ENGLISH));
		if (callingCode == 0) {
			return null;
		}
		return String.format(Locale.ENGLISH, "+%d%s", callingCode, phoneNumber);
	}

	private void registerReceiver() {
		Context context = GarvenoApplication.getContext();

		// Unregistering the previous receiver first keeps repeated starts from leaving an older
		// receiver registered.
		unregisterReceiver();
		receiver = new DataSmsReceiver(this);
		IntentFilter smsIntentFilter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		// The high priority, the "sms" scheme and port 6754 limit delivery to data SMS sent to
		// that port.
		smsIntentFilter.setPriority(1000);
		smsIntentFilter.addDataScheme("sms");
		smsIntentFilter.addDataAuthority("*", "6754");
		context.registerReceiver(receiver, smsIntentFilter);
	}

	public void unregisterReceiver() {
		if (receiver == null) {
			return;
		}

		Context context = GarvenoApplication.getContext();
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			// The receiver may no longer be registered.
		}
	}

	/**
	 * Derives a five-character verification code from the globalized number and an app secret.
	 */
	public static String buildVerificationCode(String countryCode, String phoneNumber) {
		GlobalNumber gnum = null;
		try {
			gnum = PhoneNumberUtil.toGlobalNumber(countryCode, phoneNumber);
		} catch (PhoneNumberUtil.PhoneNumberException e) {
			return "";
		}

		// Joins the globalized number with a fixed secret string, so the same number always gets
		// the same code.
		String gid = String.format("%s%s", gnum.toString(), "VERIFICATION_SECRET_PLACEHOLDER");
		// hash of gnum + secret
		String key = HashUtil.hash(gid).toUpperCase().replaceAll("[^A-Z0-9]", "");
		// The hash is uppercased and stripped to letters and digits, then padded when short. For
		// example, "3F" becomes "3F0000" and the result is "3F000".
		if (key.length() < 5) {
			key = String.format("%s%s", key, "0000");
		}
		return key.substring(0, 5);
	}

	@Override
	public void onCodeReceived(String verificationCode, String callerIdFrom) {

		// Accept only when the message carries the expected code and comes from the number it was sent to.
		String expectedCode = this.verificationCode;
		// An empty expected code, as returned when the number fails to parse, never matches. The
		// comparison ignores case.
		if (expectedCode == null || expectedCode.isEmpty() || verificationCode == null
				|| !expectedCode.equalsIgnoreCase(verificationCode)) {
			return;
		}
		// The sender must equal the destination string exactly, so "+15550100" does not match a
		// sender written without the "+".
		if (destinationAddress != null && callerIdFrom != null && destinationAddress.equals(callerIdFrom)) {
			onCodeMatched();
		}
	}

	public void destroy() {
		unregisterReceiver();
		// shutdownNow also interrupts a pending timeout, so a listener is not called after
		// destroy.
		executor.shutdownNow();
		timeoutTask = null;

		listener.clear();
		receiver = null;
	}
}
