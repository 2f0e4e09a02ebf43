/*
 * Builds the JSON request bodies for the signup server's send-code, verify-code and result calls.
 * Each body starts with the same fields: the phone number from PhoneAccount, the default locale
 * language, the app package and fixed platform and API values. It also reads the flash call filter
 * from a response. A JSONException thrown by put is swallowed, so a body can come back without the
 * fields after that point instead of failing.
 */
package com.garveno.client.signup;

import java.util.Locale;

import account.PhoneAccount;
import app.prefs.AppPrefs;
import com.garveno.client.global.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignupRequestJson {
	public static final String PROD_VERSION_1 = "2.1";
	public static final String PROD_VERSION_2 = "2.2";
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_FAILURE = "failure";

	/**
	 * Create the JSON request body of SEND sms call
	 *
	 * @return body
	 */
	public static String buildSendCodeBody(String transactionID, boolean useV2) {
		JSONObject body = new JSONObject();
		try {
			body.put("country_code", PhoneAccount.INSTANCE.getCountryCode());
			body.put("phone_number", PhoneAccount.INSTANCE.getPhoneNumber());
			// useV2 selects "2.2", otherwise "2.1"; the other builders always send "2.1".
			body.put("prod", useV2 ? PROD_VERSION_2 : PROD_VERSION_1);
			body.put("lang", Locale.getDefault().getLanguage());
			body.put("platform", 1);
			body.put("app_id", AppInfo.getPackageName());
			body.put("api_version", 8);

			// The aid key is sent only when an ad id is stored in prefs; otherwise the key is left
			// out.
			String adId = AppPrefs.getString("signup_ad_id", null);
			if (adId != null) {
				body.put("aid", adId);
			}

			// With org.json, putting a null transaction id removes the key instead of writing
			// null.
			body.put("transaction_id", transactionID);
		} catch (JSONException e) {

		}
		return body.toString();
	}

	/**
	 * Create the JSON request body of verify sms call
	 *
	 * @return body
	 */
	public static String buildVerifyCodeBody(String transactionID, String codeVerify, String provider) {
		JSONObject body = new JSONObject();
		try {
			body.put("country_code", PhoneAccount.INSTANCE.getCountryCode());
			body.put("phone_number", PhoneAccount.INSTANCE.getPhoneNumber());
			body.put("prod", PROD_VERSION_1);
			body.put("lang", Locale.getDefault().getLanguage());
			body.put("platform", 1);
			body.put("app_id", AppInfo.getPackageName());
			body.put("api_version", 8);
			body.put("verification_code", codeVerify);
			body.put("transaction_id", transactionID);
			body.put("provider", provider);
		} catch (JSONException e) {

		}
		return body.toString();
	}

	/**
	 * Create result json body for verification process
	 *
	 * @return result body
	 */
	public static String buildResultBody(String transactionID, VerificationManager.VerificationEvent via, boolean success) {
		// Passes a null auth code, so a ReinstallBackup event here gets an empty provider and no
		// client_auth_code.
		return buildResultBodyWithAuth(transactionID, via, success, null);
	}

	/**
	 * Result body which includes client auth code if the via is ReinstallBackup.
	 */
	public static String buildResultBodyWithAuth(String transactionID, VerificationManager.VerificationEvent via, boolean success, String clientAuthCode) {
		// Maps the event to a provider name: InviteSMS to "invite", SimNumberOk to "sim", SelfSMS
		// to "loopback", and ReinstallBackup to "file" only when an auth code is given. Any other
		// case sends an empty string.
		String provider = "";
		if (via.equals(VerificationManager.VerificationEvent.InviteSMS)) {
			provider = "invite";
		} else if (via.equals(VerificationManager.VerificationEvent.SimNumberOk)) {
			provider = "sim";
		} else if (via.equals(VerificationManager.VerificationEvent.SelfSMS)) {
			provider = "loopback";
		} else if (via.equals(VerificationManager.VerificationEvent.ReinstallBackup)) {
			if (clientAuthCode != null) {
				provider = "file";
			}
		}
		JSONObject body = new JSONObject();
		try {
			body.put("country_code", PhoneAccount.INSTANCE.getCountryCode());
			body.put("phone_number", PhoneAccount.INSTANCE.getPhoneNumber());
			body.put("prod", PROD_VERSION_1);
			body.put("lang", Locale.getDefault().getLanguage());
			body.put("platform", 1);
			body.put("app_id", AppInfo.getPackageName());
			body.put("api_version", 8);
			body.put("provider", provider);
			body.put("transaction_id", transactionID);
			// The result key is "success" or "failure" depending on the success flag.
			body.put("result", success ? RESULT_SUCCESS : RESULT_FAILURE);

			// client_auth_code is sent only for ReinstallBackup with a non-null code. For example,
			// SelfSMS with a code still leaves it out.
			if (via.equals(VerificationManager.VerificationEvent.ReinstallBackup)) {
				if (clientAuthCode != null) {
					body.put("client_auth_code", clientAuthCode);
				}
			}

			String adId = AppPrefs.getString("signup_ad_id", null);
			if (adId != null) {
				body.put("aid", adId);
			}
		} catch (JSONException e) {
		}
		return body.toString();
	}

	/**
	 * Parse flash call filter string
	 *
	 * @return filter string
	 */
	public static String parseFlashCallFilter(JSONObject data) {
		try {
			// Expects {"flashCall":{"cliFilter":"..."}}. If the object or the key is missing, it
			// returns null.
			JSONObject jsonFlash = data.getJSONObject("flashCall");
			return jsonFlash.getString("cliFilter");
		} catch (JSONException e) {
		}
		return null;
	}
}
