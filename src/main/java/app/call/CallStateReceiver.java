/*
 * Receives phone-state broadcasts and passes the number of a ringing call to CallInterceptor as
 * CALL_INTERCEPT, and ends the ringing call when asked. It keeps the TelephonyManager from the
 * constructor's context. endCall checks the live call state first, so it does nothing once the
 * call is no longer ringing.
 */
package app.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import app.support.Reflection;

public final class CallStateReceiver extends BroadcastReceiver {

    private TelephonyManager telephonyManager = null;

    public CallStateReceiver(final Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle bundle = intent.getExtras();

        // Only the RINGING state is handled. If the incoming-number extra is absent, getString
        // yields null, which onNumberDetected ignores.
        if (bundle != null && bundle.getString(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            String incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            CallInterceptor.INSTANCE.onNumberDetected(incomingNumber, CallInterceptor.CallAction.CALL_INTERCEPT);
        }
    }

    // Ends a ringing call through the hidden telephony interface
    public void endCall() {
        try {
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                return;
            }
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Method telephonyCall;
            Object telephonyObject;
            // Finds getITelephony on the manager's runtime class and calls it, then finds and
            // calls endCall on the class of the object it returned. A ReflectionException at any
            // step is swallowed, leaving the call ringing.
            telephonyStubClass = Reflection.forName(telephonyManager.getClass().getName());
            telephonyCall = Reflection.findMethod(telephonyStubClass, "getITelephony");
            telephonyObject = Reflection.invokeMethod(telephonyCall, telephonyManager);
            telephonyClass = Reflection.forName(telephonyObject.getClass().getName());
            telephonyCall = Reflection.findMethod(telephonyClass, "endCall");
            Reflection.invokeMethod(telephonyCall, telephonyObject);
        } catch (Reflection.ReflectionException e) {

        }

    }
}
