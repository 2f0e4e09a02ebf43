/*
 * Shows a list dialog of avatar sources and reports the chosen entry to a listener given at
 * creation. The listener is held only in a field set by newInstance, not in the arguments. A
 * dialog that the system re-creates therefore has none, and choices are then ignored through the
 * null checks. List positions 0, 1 and 2 send source codes 1, 2 and 3.
 */
package com.garveno.client.avatar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import fragment.BaseDialogFragment;

import com.garveno.client.R;

/**
 * Fragment to ask user to select avatar source.
 */
public final class AvatarSourceDialogFragment extends BaseDialogFragment {

    private AvatarSourceListener listener;


    public static AvatarSourceDialogFragment newInstance(final AvatarSourceListener avatarSourceListener) {
        AvatarSourceDialogFragment dialog = new AvatarSourceDialogFragment();
        // The listener is not saved with the fragment's state, so it survives only as long as this
        // instance.
        dialog.listener = avatarSourceListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.select_avatar));

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The code is the position plus one: the first entry sends 1 and the third sends
                // 3. Any other position sends nothing.
                switch (which) {
                    case 0:
                        if (listener != null) {
                            listener.onAvatarSourceSelected(1);
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onAvatarSourceSelected(2);
                        }
                        break;

                    case 2:
                        if (listener != null) {
                            listener.onAvatarSourceSelected(3);
                        }
                        break;
                }
            }
        };

        // Labels come from this resource array, so its order must match the codes in the switch
        // above.
        builder.setItems(getResources().getStringArray(R.array.alert_avatar_source), clickListener);
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
