/*
 * onReceive URL-decodes the whole "referrer" extra, splits it on '&' and writes each key=value
 * pair to the private "referral_params" preferences in a single apply; loadReferralParams reads
 * that file back as strings. A key sent again in a later broadcast is overwritten, while keys it
 * does not contain keep their earlier values.
 */
package com.garveno.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps the referrer's parameters, e.g.
 * "utm_source=ads&gclid=1" is kept as utm_source -> ads and gclid -> 1.
 */
public class ReferralReceiver extends BroadcastReceiver {

    private static final String PREFS_NAME = "referral_params";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Decoding happens before splitting, so an encoded separator splits as well:
        // "a%3Db%26c%3Dd" gives a -> b and c -> d.
        for (String pair : decode(referrer).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' and ones with an empty key like "=x" are skipped; only the first
            // '=' divides, so "k=a=b" stores k -> a=b and "k=" stores an empty value.
            if (eq > 0) {
                editor.putString(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        editor.apply();
    }

    /**
     * Returns a new, changeable map of the kept parameters (empty before any referral).
     */
    public static Map<String, String> loadReferralParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" makes decode throw IllegalArgumentException, and
            // the raw text is then used unchanged.
            return value;
        }
    }
}
