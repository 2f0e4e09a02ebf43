/*
 * An EditText that catches the back key before the input method handles it, and tells an optional
 * listener when the key is released.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PreImeEditText extends EditText
{
    private BackButtonListener backButtonListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Handle back button getting pressed
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // Only the key-up event triggers, so one press fires once. Returning false lets the
            // event carry on, so the keyboard still reacts to back as usual.
            if (backButtonListener != null)
                backButtonListener.onBackPressed();
            return false;
        }
        else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Only one listener is held at a time; passing null stops the notifications.
     */
    public void setBackButtonListener(BackButtonListener backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    /**
     * Notified when the back key is released before the input method handles it.
     */
    public interface BackButtonListener {
        void onBackPressed();
    }
}
