/*
 * Stand-in for the app's sign-up server: the paths signup.VerificationManager posts, working in memory on
 * PhotoServer. Bodies are those of signup.SignupRequestJson; every reply is {"code": ..., "data": {...}}.
 *   sendCode      makes a new code for the number of the transaction and "sends" it: by SMS, or read out in a call
 *                 when prod is "2.2". To a country it flash calls, it calls instead from a number matching the
 *                 cliFilter it answers with. Code 403 for a country it does not serve.
 *   verifyCode    checks the transaction's code (for provider "flashcall": the number that called): 200 with
 *                 auth_token and user_id, else 401.
 *   verifyResult  the result of a verification made on the phone: a loopback SMS ("loopback"), or the token of
 *                 an earlier install ("file", client_auth_code) that must be the one this number was given.
 * The token is the user's handle, made from the number's hash; a new user joins PhotoService.
 *
 * For runs and tests, playing the phone network and the server's settings (static: one server per process):
 *   SignupService.lastCodeFor(e164) / lastSmsFor(e164)   the last code made for a number / the SMS that carried it
 *   SignupService.lastCallerFor(e164)                     the number the last flash call came from
 *   SignupService.flashCall(country) / refuse(country)   the server flash calls / does not serve a country (ISO)
 */
package server;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SignupService {

    /** Flash calls come from this prefix and four digits of their own. */
    private static final String CALLER_PREFIX = "+44207946";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> transactionNumbers = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> callers = new HashMap<>();
    private static final Set<String> flashCallCountries = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> refusedCountries = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized String lastCodeFor(String e164) {
        return codes.get(e164);
    }

    public static String lastSmsFor(String e164) {
        return "Your Garveno code is " + lastCodeFor(e164);
    }

    public static synchronized String lastCallerFor(String e164) {
        return callers.get(e164);
    }

    public static void flashCall(String country) {
        flashCallCountries.add(country.toLowerCase(Locale.ENGLISH));
    }

    public static void refuse(String country) {
        refusedCountries.add(country.toLowerCase(Locale.ENGLISH));
    }

    /** Routes the sign-up paths; PhotoServer.start() calls it. */
    public static void register(PhotoServer server) {
        server.route("sendCode", SignupService::sendCode);
        server.route("verifyCode", SignupService::verifyCode);
        server.route("verifyResult", SignupService::verifyResult);
    }

    private static synchronized Object sendCode(PhotoServer.Call call) throws Exception {
        String country = call.string("country_code").toLowerCase(Locale.ENGLISH);
        if (refusedCountries.contains(country)) {
            return reply(403, null);
        }
        String number = e164(call);
        transactionNumbers.put(call.string("transaction_id"), number);
        if (flashCallCountries.contains(country) && !"2.2".equals(call.string("prod"))) {
            String caller = CALLER_PREFIX + String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
            callers.put(number, caller);
            codes.remove(number);
            Map<String, Object> flashCall = new LinkedHashMap<>();
            flashCall.put("cliFilter", CALLER_PREFIX + "(\\d{4})");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("flashCall", flashCall);
            return reply(200, data);
        }
        codes.put(number, String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000)));
        callers.remove(number);
        return reply(200, new LinkedHashMap<String, Object>());
    }

    private static synchronized Object verifyCode(PhotoServer.Call call) throws Exception {
        String number = e164(call);
        String expected = "flashcall".equals(call.string("provider")) ? callers.get(number) : codes.get(number);
        if (!number.equals(transactionNumbers.get(call.string("transaction_id"))) || expected == null
                || !expected.equals(call.string("verification_code"))) {
            return reply(401, null);
        }
        codes.remove(number);
        callers.remove(number);
        return signIn(number);
    }

    private static synchronized Object verifyResult(PhotoServer.Call call) throws Exception {
        String number = e164(call);
        String provider = call.string("provider");
        if (!"success".equals(call.string("result"))) {
            return reply(200, null);
        }
        if ("loopback".equals(provider)
                || "file".equals(provider) && PhotoService.user(handle(number)) != null
                && handle(number).equals(call.string("client_auth_code"))) {
            return signIn(number);
        }
        return reply(401, null);
    }

    /** The number's user, made on the first sign-in; the data holds the token that names them. */
    private static Object signIn(String number) throws Exception {
        String handle = handle(number);
        if (PhotoService.user(handle) == null) {
            PhotoService.addUser(handle, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("auth_token", handle);
        data.put("user_id", handle);
        return reply(200, data);
    }

    private static String handle(String number) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(number.getBytes("UTF-8"));
        return "u" + String.format("%064x", new BigInteger(1, digest)).substring(0, 16);
    }

    private static String e164(PhotoServer.Call call) throws Exception {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        return util.format(util.parse(call.string("phone_number"), call.string("country_code").toUpperCase(Locale.ENGLISH)),
                PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private static Map<String, Object> reply(int code, Map<String, Object> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }
}
