package com.garveno.client.signup;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import account.PhoneAccount;
import app.call.CallInterceptor;
import app.call.CallListener;
import app.call.NumberMatcher;
import app.prefs.AppPrefs;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.global.AppSession;
import com.garveno.client.utils.AnalyticsTracker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import phone.PhoneNumberUtil;

/**
 * Verifies the sign-up phone number with the server and keeps the auth token that comes back.
 * The token of an earlier install's backup is offered first; else, where the country allows self
 * verification and this phone's SIM is of that country, a loopback SMS to the number proves it;
 * else the server sends a code (by SMS, or by a call) to be checked, or flash calls the number.
 * The screen follows through the SignupView set here.
 *
 * Each server reply is a JSON object {"code": 200 when done, "data": {...}}; a send-code reply's
 * data may hold a flash call filter (its code is 403 for a country the server does not serve), a
 * check's or a result's data holds "auth_token" and "user_id".
 */
public enum VerificationManager implements CodeListener, CallListener, SmsStatusListener {
    INSTANCE;

    public enum VerificationState {
        NotStarted,
        WaitingPA,
        WaitingCode,
        WaitingFlashCall,
        WaitingSelfVerUserAccept,
        WaitingValidation,
        Completed,
        Failed
    }

    /** The way the number was verified. */
    public enum VerificationEvent {
        Code,
        FlashCall,
        InviteSMS,
        SimNumberOk,
        SelfSMS,
        ReinstallBackup
    }

    private static final String AUTH_FLOW = "v8";
    /** How long after a code is sent a call may be asked for. */
    private static final long CALL_DELAY_MS = 30000L;
    /** How long a flash call is awaited before a retry is offered. */
    private static final long FLASH_CALL_WAIT_MS = 30000L;
    /** A send-code reply's code for a country the server sends no codes to. */
    private static final int COUNTRY_UNSUPPORTED = 403;

    /** Whether the "call me" button may show. */
    public volatile boolean callAvailable = false;
    /** Whether the flash call retry button may show. */
    public volatile boolean flashCallRetryAvailable = false;

    private volatile VerificationState state = VerificationState.NotStarted;
    private volatile boolean verificationEnabled = false;
    private volatile SignupView view;
    private volatile boolean checking = false;
    private String verifyingNumber;
    private boolean newNumber = false;
    private String transactionId;
    private String provider = "sms";
    private long codeSentAtMs;
    private long startedAtMs;
    private boolean codeFromSms;
    private int codeAttempts;
    private int smsResends;
    private int callRequests;
    private NumberMatcher flashCallMatcher;
    private SmsCodeReceiver smsReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    /** Arriving codes are acted on only while enabled; a verification screen enables it. */
    public void setVerificationEnabled(boolean enabled) {
        verificationEnabled = enabled;
    }

    public VerificationState getState() {
        return state;
    }

    public void setSignupView(SignupView signupView) {
        view = signupView;
        verificationEnabled = true;
        listen();
    }

    public void onViewDestroyed() {
        view = null;
        unlisten();
    }

    /**
     * The number to verify. Another number than the one being verified, or a failed run, starts
     * over.
     */
    public void setPhoneNumber(String countryCode, String normalizedNumber) {
        String number = countryCode + ":" + normalizedNumber;
        boolean changed = verifyingNumber != null && !verifyingNumber.equals(number);
        if (changed || state == VerificationState.Failed) {
            stopAll();
            state = VerificationState.NotStarted;
            newNumber |= changed;
        }
        verifyingNumber = number;
    }

    /** A new transaction starts with no call and no retry offered. */
    public void onNewTransaction() {
        callAvailable = false;
        flashCallRetryAvailable = false;
    }

    public void startVerification() {
        if (state != VerificationState.NotStarted) {
            return;
        }
        state = VerificationState.WaitingPA;
        AnalyticsTracker.INSTANCE.trackVerifyStarted(AUTH_FLOW);
        transactionId = SignupTransactions.getTransactionId(true, newNumber);
        newNumber = false;
        SignupTransactions.startTransaction(transactionId);
        startedAtMs = codeSentAtMs = System.currentTimeMillis();
        codeAttempts = smsResends = callRequests = 0;
        codeFromSms = false;
        provider = "sms";
        String backupToken = readBackupToken();
        if (backupToken != null) {
            provider = "file";
            report(VerificationEvent.ReinstallBackup, true, backupToken);
        } else if (canSelfVerify()) {
            state = VerificationState.WaitingSelfVerUserAccept;
            provider = "loopback";
            SmsVerificationManager.INSTANCE.startVerification(this);
        } else {
            sendCode(false);
        }
    }

    /**
     * @return 0 when the call is being placed, the seconds to wait before one can be asked for,
     * or -1 when no call can be had
     */
    public int requestCall() {
        if (state != VerificationState.WaitingCode || !callAvailable) {
            return -1;
        }
        long waitMs = codeSentAtMs + CALL_DELAY_MS - System.currentTimeMillis();
        if (waitMs > 0) {
            return (int) ((waitMs + 999) / 1000);
        }
        if (!useRetry()) {
            return -1;
        }
        AnalyticsTracker.INSTANCE.trackVerifyCallRequest(AUTH_FLOW, "call");
        callRequests++;
        provider = "call";
        sendCode(true);
        return 0;
    }

    /** @return whether a new code is being sent */
    public boolean resendSms() {
        if (state != VerificationState.WaitingCode || !useRetry()) {
            return false;
        }
        smsResends++;
        provider = "sms";
        sendCode(false);
        return true;
    }

    /** @return whether the server is asked again, once the retry is offered */
    public boolean retryFlashCall() {
        if (state != VerificationState.WaitingFlashCall || !flashCallRetryAvailable || !useRetry()) {
            return false;
        }
        flashCallRetryAvailable = false;
        sendCode(false);
        return true;
    }

    /**
     * Has the server check a code, typed or read from an SMS. An empty code is not sent.
     */
    public void submitCode(String code, boolean fromSms) {
        if (code == null || code.trim().isEmpty() || checking) {
            return;
        }
        if (state != VerificationState.WaitingCode && state != VerificationState.WaitingValidation) {
            return;
        }
        state = VerificationState.WaitingValidation;
        codeAttempts++;
        codeFromSms = fromSms;
        SignupView v = view;
        if (v != null) {
            v.showCodeChecking();
        }
        check(SignupRequestJson.buildVerifyCodeBody(transactionId, code.trim(), fromSms ? "sms" : provider),
                VerificationEvent.Code);
    }

    @Override
    public void onCodeReceived(String verificationCode, String callerIdFrom) {
        if (!verificationEnabled || state != VerificationState.WaitingCode) {
            return;
        }
        SignupView v = view;
        if (v != null) {
            v.showReceivedCode(verificationCode);
        } else {
            submitCode(verificationCode, true);
        }
    }

    /** A ringing number or call log entry matched the flash call filter: the number is ours. */
    @Override
    public void onCallMatched(String number, CallInterceptor.CallAction action) {
        if (state != VerificationState.WaitingFlashCall) {
            return;
        }
        AnalyticsTracker.INSTANCE.trackFlashCallMatch(PhoneAccount.INSTANCE.getCountryCode(), action.name());
        state = VerificationState.WaitingValidation;
        provider = "flashcall";
        check(SignupRequestJson.buildVerifyCodeBody(transactionId, number, "flashcall"), VerificationEvent.FlashCall);
    }

    /** The loopback SMS came back from the number: the server is told, and answers with the token. */
    @Override
    public void onVerified(boolean verifiedCodeFromSMS) {
        if (state == VerificationState.WaitingSelfVerUserAccept) {
            AnalyticsTracker.INSTANCE.trackLoopbackSms(PhoneAccount.INSTANCE.getCountryCode(), "success", "data");
            report(VerificationEvent.SelfSMS, true, null);
        }
    }

    /** No loopback SMS came back: the server is told, and sends a code instead. */
    @Override
    public void onTimedOut(boolean timedOut) {
        if (state == VerificationState.WaitingSelfVerUserAccept) {
            AnalyticsTracker.INSTANCE.trackLoopbackSms(PhoneAccount.INSTANCE.getCountryCode(), "timeout", "data");
            report(VerificationEvent.SelfSMS, false, null);
        }
    }

    private boolean useRetry() {
        if (SignupTransactions.consumeRetry()) {
            return true;
        }
        AnalyticsTracker.INSTANCE.trackMaxVerify(provider);
        fail(false);
        return false;
    }

    /** Asks for a code: by SMS, or with a call when voiceCall is set. The reply may ask for a flash call instead. */
    private void sendCode(boolean voiceCall) {
        codeSentAtMs = System.currentTimeMillis();
        post("sendCode", SignupRequestJson.buildSendCodeBody(transactionId, voiceCall), new Reply() {
            @Override public void onReply(int code, JSONObject data) {
                AnalyticsTracker.INSTANCE.trackPaResponse(code, PhoneAccount.INSTANCE.getCountryCode());
                if (code != 200) {
                    fail(code == COUNTRY_UNSUPPORTED);
                    return;
                }
                String filter = data == null ? null : SignupRequestJson.parseFlashCallFilter(data);
                AnalyticsTracker.INSTANCE.trackVerifyStepOne(AUTH_FLOW, filter != null ? "flashcall" : provider);
                if (filter != null) {
                    waitForFlashCall(filter);
                } else {
                    waitForCode();
                }
            }
        });
    }

    private void waitForCode() {
        state = VerificationState.WaitingCode;
        listen();
        SignupView v = view;
        if (v != null) {
            v.showCodeWait();
        }
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (state == VerificationState.WaitingCode && !callAvailable) {
                    callAvailable = true;
                    SignupView v = view;
                    if (v != null) {
                        v.showCallAvailable();
                    }
                }
            }
        }, CALL_DELAY_MS);
    }

    private void waitForFlashCall(String filter) {
        try {
            flashCallMatcher = new NumberMatcher(filter);
        } catch (NumberMatcher.PatternException e) {
            fail(false);
            return;
        }
        state = VerificationState.WaitingFlashCall;
        CallInterceptor.INSTANCE.setLastScanTime(codeSentAtMs);
        listen();
        SignupView v = view;
        if (v != null) {
            v.showFlashCallWait();
        }
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (state == VerificationState.WaitingFlashCall) {
                    flashCallRetryAvailable = true;
                    SignupView v = view;
                    if (v != null) {
                        v.showFlashCallRetry();
                    }
                }
            }
        }, FLASH_CALL_WAIT_MS);
    }

    private void check(String body, final VerificationEvent event) {
        checking = true;
        post("verifyCode", body, new Reply() {
            @Override public void onReply(int code, JSONObject data) {
                checking = false;
                SignupView v = view;
                if (code == 200 && data != null && data.optString("auth_token", null) != null) {
                    complete(data, event);
                } else if (code < 0) {
                    // Stays in WaitingValidation: the screen shows the connection error with the code input.
                    if (v != null) {
                        v.showNetworkError();
                    }
                } else if (event == VerificationEvent.FlashCall) {
                    fail(false);
                } else {
                    state = VerificationState.WaitingCode;
                    if (v != null) {
                        v.showInvalidCode();
                    }
                }
            }
        });
    }

    /**
     * Tells the server the result of a verification made on the phone (with the backup's token as
     * the client auth code). A token in the reply completes it; else the server is asked for a code.
     */
    private void report(final VerificationEvent event, final boolean success, String clientAuthCode) {
        post("verifyResult", SignupRequestJson.buildResultBodyWithAuth(transactionId, event, success, clientAuthCode), new Reply() {
            @Override public void onReply(int code, JSONObject data) {
                if (success && code == 200 && data != null && data.optString("auth_token", null) != null) {
                    complete(data, event);
                } else {
                    state = VerificationState.WaitingPA;
                    provider = "sms";
                    sendCode(false);
                }
            }
        });
    }

    /** @return the token an earlier install kept for this number, or null */
    private String readBackupToken() {
        try {
            return AuthBackupManager.INSTANCE.readAuthToken(PhoneAccount.INSTANCE.getGlobalizedNumber());
        } catch (PhoneNumberUtil.PhoneNumberException e) {
            return null;
        }
    }

    /** Self verification is for the countries the picker lists, from a phone whose SIM is of that country. */
    private boolean canSelfVerify() {
        String country = PhoneAccount.INSTANCE.getCountryCode();
        TelephonyManager telephony = (TelephonyManager) GarvenoApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return CountryPickerFragment.Country.hasCountryName(country)
                && telephony.getSimState() == TelephonyManager.SIM_STATE_READY
                && country.equalsIgnoreCase(telephony.getSimCountryIso());
    }

    private void complete(JSONObject data, VerificationEvent event) {
        long now = System.currentTimeMillis();
        AnalyticsTracker.INSTANCE.trackPhoneVerified(PhoneAccount.INSTANCE.getPhoneNumber(),
                PhoneAccount.INSTANCE.getCountryCode(), codeFromSms, AUTH_FLOW, (int) ((now - codeSentAtMs) / 1000),
                (int) ((now - startedAtMs) / 1000), codeAttempts, AppPrefs.getInt("signup_transaction_attempts", 0),
                false, smsResends, callRequests, provider, null);
        AppSession.INSTANCE.setAuthToken(data.optString("auth_token"));
        AppSession.INSTANCE.setUserId(data.optString("user_id", null));
        AppPrefs.putBoolean("phone_number_verified", true);
        state = VerificationState.Completed;
        stopAll();
        AuthBackupManager.INSTANCE.backupAuthToken();
        SignupView v = view;
        if (v != null) {
            v.showVerified(event);
        }
    }

    /** Ends the run: the screen shows the error, or that the country is not served. */
    private void fail(boolean countryUnsupported) {
        AnalyticsTracker.INSTANCE.trackVerifyFailure(PhoneAccount.INSTANCE.getPhoneNumber(),
                PhoneAccount.INSTANCE.getCountryCode(), AUTH_FLOW, provider, null);
        state = VerificationState.Failed;
        stopAll();
        SignupView v = view;
        if (v != null && countryUnsupported) {
            v.showCountryUnsupported();
        } else if (v != null) {
            v.showFailure();
        }
    }

    /** Listens for what the current state waits on: an SMS with the code, or the flash call. */
    private synchronized void listen() {
        if (state == VerificationState.WaitingCode && smsReceiver == null) {
            smsReceiver = new SmsCodeReceiver(this);
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(1000);
            GarvenoApplication.getContext().registerReceiver(smsReceiver, filter);
        } else if (state == VerificationState.WaitingFlashCall && flashCallMatcher != null) {
            CallInterceptor.INSTANCE.startDetection(this, flashCallMatcher);
        }
    }

    private synchronized void unlisten() {
        if (smsReceiver != null) {
            GarvenoApplication.getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        CallInterceptor.INSTANCE.destroy();
    }

    private void stopAll() {
        unlisten();
        handler.removeCallbacksAndMessages(null);
    }

    private interface Reply {
        /** @param code the reply's code, or -1 when the server could not be reached */
        void onReply(int code, JSONObject data);
    }

    private void post(String path, String body, final Reply reply) {
        Request request = new Request.Builder()
                .url(System.getProperty("garveno.api.url", "https://photos.example/") + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                reply.onReply(-1, null);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                JSONObject json;
                try {
                    json = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    json = new JSONObject();
                } finally {
                    response.close();
                }
                reply.onReply(json.optInt("code", response.code()), json.optJSONObject("data"));
            }
        });
    }
}
