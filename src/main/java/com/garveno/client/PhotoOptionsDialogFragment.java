/*
 * Offers a two-item menu for one photo. Edit opens the photo edit screen built by IntentFactory.
 * Unpublish opens a yes/no confirmation, and yes passes the photo's contentId to the
 * UnpublishListener. The photo, context and listener are held only in fields that newInstance
 * sets, not in the arguments Bundle.
 */
package com.garveno.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import fragment.BaseDialogFragment;
import app.support.IntentFactory;
import com.garveno.client.global.Photo;

public final class PhotoOptionsDialogFragment extends BaseDialogFragment {

    Context context;
    public Photo photo;
    /**
     * May be null, and then confirming an unpublish does nothing.
     */
    UnpublishListener listener;

    public static PhotoOptionsDialogFragment newInstance(Context context, Photo photo, UnpublishListener listener) {

        PhotoOptionsDialogFragment fragment = new PhotoOptionsDialogFragment();
        fragment.context = context;
        fragment.photo = photo;
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] listItems = { getString(R.string.edit), getString(R.string.unpublish)};
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into listItems: 0 is edit and 1 is unpublish.
                switch (which) {
                    case 0: // edit photo
                        getActivity().startActivity(IntentFactory.photoEditIntent(getActivity(), photo));
                        break;
                    case 1: // unpublish
                        // confirm unpublish
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setMessage(getString(R.string.unpublish_confirm_message))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With no listener, the yes button only closes the dialog.
                                        if (listener != null) {
                                            listener.onUnpublish(photo.contentId);
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    // Empty on purpose, because AlertDialog buttons dismiss the
                                    // dialog after their handler runs.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // close dialog
                                    }
                                });

                        adb.create().show();

                }
            }
        });

        return builder.create();
    }
}
