package com.garveno.client.signup;

import android.content.SharedPreferences;

import app.prefs.AppPrefs;

import java.util.UUID;

/**
 * Tracks one pending signup confirmation in shared preferences: an id, its start time and a retry
 * count. An id expires 300000 ms (five minutes) after its start time.
 */
public final class SignupTransactions
{
    private static SharedPreferences prefs;
    private static int               transactionTimeoutMs;

    static
    {
        prefs = AppPrefs.getPrefs();
        transactionTimeoutMs = 300000;
    }

    /**
     * override always makes a new id. With shouldGenerate, a missing, empty or expired id is
     * replaced by a new one. Without it, an expired id gives null. A missing start time reads as
     * 0, so an id stored without one counts as expired.
     */
    public static String getTransactionId(final boolean shouldGenerate, final boolean override) {
        new StringBuilder("getTransactionId shouldGenerate: ").append(shouldGenerate).append(" override: ").append(override);
        String s = SignupTransactions.prefs.getString("pending_confirmation_transaction_id", (String)null);
        final long long1 = SignupTransactions.prefs.getLong("pending_confirmation_transaction_start_time", 0L);
        if (override) {
            return generateTransactionId();
        }
        if (shouldGenerate) {
            if (s == null || s.isEmpty()) {
                s = generateTransactionId();
            }
            else if (System.currentTimeMillis() - long1 > SignupTransactions.transactionTimeoutMs) {
                s = generateTransactionId();
            }
        }
        else if (s == null || System.currentTimeMillis() - long1 <= SignupTransactions.transactionTimeoutMs) {
            if (s == null) {
                return null;
            }
        }
        else {
            // stored transaction has expired
            s = null;
        }
        return s;
    }

    public static boolean isConfirmationPending() {
        final String string = SignupTransactions.prefs.getString("pending_confirmation_transaction_id", (String)null);
        final long long1 = SignupTransactions.prefs.getLong("pending_confirmation_transaction_start_time", 0L);
        return string != null && System.currentTimeMillis() - long1 <= SignupTransactions.transactionTimeoutMs && hasRetriesLeft();
    }

    private static String generateTransactionId() {
        final String upperCase = UUID.randomUUID().toString().toUpperCase();
        // Each new id bumps the attempt count and refills retries to 5. Only the id is saved here;
        // the start time is written by startTransaction.
        AppPrefs.putInt("signup_transaction_attempts", AppPrefs.getInt("signup_transaction_attempts", 0) + 1);
        AppPrefs.putInt("pending_confirmation_retry_count", 5);
        saveTransactionId(upperCase);
        VerificationManager.INSTANCE.onNewTransaction();
        return upperCase;
    }

    public static boolean hasRetriesLeft() {
        return SignupTransactions.prefs.getInt("pending_confirmation_retry_count", 5) > 0;
    }

    /**
     * A missing count reads as 5. Going from 2 to 1 returns true, but going from 1 to 0 returns
     * false, so the call that spends the last retry reports none left.
     */
    public static boolean consumeRetry() {
        final int int1 = SignupTransactions.prefs.getInt("pending_confirmation_retry_count", 5);
        if (int1 <= 1) {
            SignupTransactions.prefs.edit().putInt("pending_confirmation_retry_count", 0).commit();
            return false;
        }
        SignupTransactions.prefs.edit().putInt("pending_confirmation_retry_count", int1 - 1).commit();
        return true;
    }

    private static void saveTransactionId(final String s) {
        final SharedPreferences.Editor edit = SignupTransactions.prefs.edit();
        edit.putString("pending_confirmation_transaction_id", s);
        edit.commit();
    }

    public static void startTransaction(final String s) {
        final SharedPreferences.Editor edit = SignupTransactions.prefs.edit();
        edit.putString("pending_confirmation_transaction_id", s);
        edit.putLong("pending_confirmation_transaction_start_time", System.currentTimeMillis());
        edit.commit();
    }
}
