/*
 * Builds a configurable alert dialog whose title, message and up to three button labels are passed
 * to newInstance. The content is written to the saved-state bundle under fixed keys and read back
 * in onCreate after recreation, so onCreateDialog can rebuild the same dialog. Passing null for
 * any piece leaves it out, which is how a caller chooses the buttons. Only the positive button
 * reports back: it casts the hosting activity to AlertButtonListener and passes this fragment's
 * tag.
 */
package com.garveno.client.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import fragment.BaseDialogFragment;

/**
 * A general use alert dialog fragment that can be shown from anywhere in the app.
 */
public final class AlertDialogFragment extends BaseDialogFragment
{
    /** Title of the alert */
    private String title;

    /** Main message of the alert */
    private String message;

    /** Positive button text */
    private String positiveText;

    /** Negative button text */
    private String negativeText;

    /** Neutral button text */
    private String neutralText;

    /** Create a new instance of this fragment */
    public static AlertDialogFragment newInstance(String title, String message, String positiveText,
                                                  String negativeText, String neutralText)
    {
        // The content is stored in fields of this instance only; if the fragment is recreated,
        // onCreate refills those fields from the bundle.
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setAlertContent(title, message, positiveText, negativeText, neutralText);
        return dialog;
    }

    /**
     * Stores any content we pass during the creation of this alert
     */
    private void setAlertContent(String title, String message, String positiveText, String negativeText,
                                 String neutralText)
    {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
    }

    /**
     * Restores the alert content from the saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation, so the fields set by newInstance are kept; on
        // recreation they are replaced by the values onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("alert_title_bundle");
            message = savedInstanceState.getString("alert_message_bundle");
            positiveText = savedInstanceState.getString("alert_positive_bundle");
            negativeText = savedInstanceState.getString("alert_negative_bundle");
            neutralText = savedInstanceState.getString("alert_neutral_bundle");
            savedInstanceState.clear();
        }
    }

    /**
     * Save the instance state of the alert
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // These keys must match the ones read in onCreate. A null field is stored as null and
        // comes back as null, so a button that was absent stays absent.
        outState.putString("alert_title_bundle", title);
        outState.putString("alert_message_bundle", message);
        outState.putString("alert_positive_bundle", positiveText);
        outState.putString("alert_negative_bundle", negativeText);
        outState.putString("alert_neutral_bundle", neutralText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // A cancelable dialog can close without any button press, and then no listener is told.
        builder.setCancelable(true);

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    ((AlertButtonListener) getActivity())
                            .onAlertButtonClick(AlertDialogFragment.this.getTag());
                }
            });
        }

        // The negative and neutral handlers are empty, so those buttons only close the dialog and
        // report nothing to the activity.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Implemented by the host activity to learn which alert, identified by its fragment tag, had
     * its positive button pressed.
     */
    public interface AlertButtonListener
    {
        public void onAlertButtonClick(String tag);
    }
}
