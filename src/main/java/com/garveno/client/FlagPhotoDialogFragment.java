/*
 * Offers a one-item menu whose label depends on the photo's current flagged state. Choosing the
 * item sends a FlagContentRequest with the opposite state through ApiClient.
 */
package com.garveno.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import app.feed.PhotoListAdapter;
import fragment.BaseDialogFragment;
import app.api.model.FlagContentRequest;
import app.network.ApiClient;
import com.garveno.client.global.Photo;

/**
 * Single-item dialog that toggles the flagged state of one photo. The photo travels in the
 * arguments Bundle, so a dialog the system restores still has it; the other fields are set
 * directly by newInstance.
 */
public final class FlagPhotoDialogFragment extends BaseDialogFragment {

    Context context;
    public Photo photo;
    PhotoListAdapter adapter;

    public static FlagPhotoDialogFragment newInstance(Context context, Photo photo, PhotoListAdapter adapter) {

        FlagPhotoDialogFragment fragment = new FlagPhotoDialogFragment();
        fragment.context = context;
        fragment.adapter = adapter;
        Bundle arguments = new Bundle();
        arguments.putParcelable("photo", photo);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reread from the arguments each time the dialog is built, so the public photo field is
        // replaced here.
        photo = getArguments().getParcelable("photo");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A flagged photo gets the remove label and an unflagged one gets the add label.
        String flagText = (photo.flagged)?getString(R.string.flag_remove):getString(R.string.flag_add);
        String[] listItems = { flagText };
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // flag photo
                        // For example, photo.flagged false produces a request with flagged true.
                        // photo.flagged itself is not changed here.
                        boolean flagged = !photo.flagged;
                        FlagContentRequest request = new FlagContentRequest(photo.contentId, flagged);
                        ApiClient.INSTANCE.flagContent(request);
                        break;
                }
            }
        });
        return builder.create();
    }
}
