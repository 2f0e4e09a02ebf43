/*
 * Keeps one pending signup confirmation in shared preferences: its id, the start time written by
 * startTransaction, and a retry count reset to 5 whenever a new id is made. A transaction stays
 * live for 300000 ms (five minutes) after that start time. Generating an id leaves the start time
 * unchanged, so startTransaction has to run to open a new window.
 */
package com.garveno.client.signup;

import android.content.SharedPreferences;

import app.prefs.AppPrefs;

import java.util.UUID;

public final class SignupTransactions
{
    private static SharedPreferences prefs = AppPrefs.getPrefs();
    private static int               transactionTimeoutMs = 300000;

    /**
     * With override, a new id is always made. With shouldGenerate, a live stored id is kept and a
     * missing or expired one is replaced. Otherwise a live id is returned, and a missing or
     * expired one gives null without being cleared. With a start of 1000 ms, a call at 301000 ms
     * is still live and one at 301001 ms is expired.
     */
    public static String getTransactionId(final boolean shouldGenerate, final boolean override) {
        String transactionId = prefs.getString("pending_confirmation_transaction_id", null);
        final long startTime = prefs.getLong("pending_confirmation_transaction_start_time", 0L);
        if (override) {
            return generateTransactionId();
        }
        if (shouldGenerate) {
            if (transactionId == null || transactionId.isEmpty()) {
                transactionId = generateTransactionId();
            }
            else if (System.currentTimeMillis() - startTime > transactionTimeoutMs) {
                transactionId = generateTransactionId();
            }
        }
        else if (transactionId == null || System.currentTimeMillis() - startTime <= transactionTimeoutMs) {
            if (transactionId == null) {
                return null;
            }
        }
        else {
            // stored transaction has expired
            transactionId = null;
        }
        return transactionId;
    }

    /**
     * Also false once consumeRetry has brought the count to 0.
     */
    public static boolean isConfirmationPending() {
        final String transactionId = prefs.getString("pending_confirmation_transaction_id", null);
        final long startTime = prefs.getLong("pending_confirmation_transaction_start_time", 0L);
        return transactionId != null && System.currentTimeMillis() - startTime <= transactionTimeoutMs && hasRetriesLeft();
    }

    private static String generateTransactionId() {
        final String transactionId = UUID.randomUUID().toString().toUpperCase();
        AppPrefs.putInt("signup_transaction_attempts", AppPrefs.getInt("signup_transaction_attempts", 0) + 1);
        AppPrefs.putInt("pending_confirmation_retry_count", 5);
        saveTransactionId(transactionId);
        VerificationManager.INSTANCE.onNewTransaction();
        return transactionId;
    }

    public static boolean hasRetriesLeft() {
        return prefs.getInt("pending_confirmation_retry_count", 5) > 0;
    }

    /**
     * Counts down from 5: at 5 it stores 4 and returns true, and at 1 or below it stores 0 and
     * returns false. From a fresh 5, the fifth call is the first to return false.
     */
    public static boolean consumeRetry() {
        final int retries = prefs.getInt("pending_confirmation_retry_count", 5);
        if (retries <= 1) {
            prefs.edit().putInt("pending_confirmation_retry_count", 0).commit();
            return false;
        }
        prefs.edit().putInt("pending_confirmation_retry_count", retries - 1).commit();
        return true;
    }

    private static void saveTransactionId(final String transactionId) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pending_confirmation_transaction_id", transactionId);
        editor.commit();
    }

    public static void startTransaction(final String transactionId) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pending_confirmation_transaction_id", transactionId);
        editor.putLong("pending_confirmation_transaction_start_time", System.currentTimeMillis());
        editor.commit();
    }
}
