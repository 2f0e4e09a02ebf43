/*
 * Lets the signed-in user edit a business profile and change their avatar. onCreateView fills the
 * inputs from AppSession's cached business profile, and Save runs validateFields before
 * saveProfile hands a new LocationDetails to AppSession. The address and its coordinates come only
 * from the place picker, whose result lands in onActivityResult next to the avatar flows. Gallery,
 * camera or canned avatar choices start activities whose request codes match the source number.
 * Gallery and camera images go through a UCrop square crop, and the final image is uploaded
 * through ApiClient. The fragment registers with EventBus in onCreateView and unregisters in
 * onDestroyView, and the upload's success event reloads the avatar.
 */
package com.garveno.client;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import fragment.BaseFragment;
import android.support.v4.content.ContextCompat;
import places.PlacesHelper;
import logging.AppLogger;

import app.action.ProfilePhotoAction;
import app.action.ProfilePhotoRequest;
import app.network.ApiClient;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.garveno.client.avatar.AvatarSourceDialogFragment;
import com.garveno.client.avatar.AvatarSourceListener;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.avatar.CannedAvatarActivity;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.LocationDetails;
import com.garveno.client.utils.CameraIntents;
import com.garveno.client.utils.IntentUtils;
import com.garveno.client.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EditBusinessProfileFragment extends BaseFragment implements AvatarSourceListener {
    private EditText nameInput;
    private EditText descriptionInput;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText linksInput;
    private EditText addressInput;
    private CircularImageView avatarView;
    /**
     * Read from AppSession in onCreateView and reused by the upload success handler to reload the
     * avatar view.
     */
    private String userId;

    /**
     * onActivityResult checks this code first, so it must stay different from the avatar request
     * codes 1, 2 and 3 and from the crop code UCrop.REQUEST_CROP (69).
     */
    private int placePickerRequestCode = 12945;
    /**
     * Coordinates of the chosen address, filled from the cached profile and replaced by each place
     * picker result; validateFields treats 0 in either one as no location chosen.
     */
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_business_profile, container, false);

        Activity activity = getActivity();
        // Asks for the soft keyboard to stay hidden whenever this window gains focus, so it does
        // not cover the form when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        nameInput = (EditText) view.findViewById(R.id.business_name);
        descriptionInput = (EditText) view.findViewById(R.id.business_desc);
        phoneInput = (EditText) view.findViewById(R.id.bus_phone_num);
        emailInput = (EditText) view.findViewById(R.id.bus_email_addrr);
        linksInput = (EditText) view.findViewById(R.id.business_links);
        addressInput = (EditText) view.findViewById(R.id.business_address);

        Button saveButton = (Button) view.findViewById(R.id.save_business_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving only proceeds once validation passes; on failure validateFields has
                // already shown the required-fields dialog.
                if (!validateFields()) {
                    return;
                }

                saveProfile();
            }
        });

        ImageButton addressButton = (ImageButton) view.findViewById(R.id.choose_loc_button );
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });

        avatarView = (CircularImageView) view.findViewById(R.id.author_avatar);
        // The avatar is looked up by the signed-in user's id, and the same id is used again when
        // an upload finishes.
        userId = AppSession.INSTANCE.getUserId();
        AvatarUtils.loadAvatar(avatarView, userId);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClicked();
            }
        });

        // The address is only set through the place picker
        addressInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes every key event delivered to this view, so keys never
                // change the address text; the place picker result sets it with setText instead.
                return true;
            }
        });

        // Must run after every input has been looked up above, since it writes into all six fields
        // and the coordinates.
        loadProfileFields();

        // Paired with unregister in onDestroyView; EventBus rejects a second registration of the
        // same subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        return view;

    }

    /**
     * Copies the cached business profile into the inputs using LocationDetails fields as slots:
     * description in street, phone in province, email in country, links in postalCode and address
     * in district. saveProfile and MyProfileFragment use the same mapping, so changing one side
     * means changing all of them.
     */
    private void loadProfileFields() {
        LocationDetails profile = AppSession.INSTANCE.getBusinessProfile();
        nameInput.setText(profile.name);
        descriptionInput.setText(profile.street);
        phoneInput.setText(profile.province);
        emailInput.setText(profile.country);
        linksInput.setText(profile.postalCode);
        addressInput.setText(profile.district);

        latitude = profile.latitude;
        longitude = profile.longitude;
    }

    private void onAvatarClicked() {
        try {
            // Only the read-storage permission is checked; when it is missing the user sees a
            // toast, read and write are both requested with code 380, and the dialog is shown
            // later from onRequestPermissionsResult.
            int permission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Permissions are required
                ToastUtils.showToastFromResource(getActivity(), R.string.no_gallery_permission,
                        Toast.LENGTH_SHORT);
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 380);
                return;
            }

            showAvatarBuilder();

        } catch (Exception e) {
            // Any failure here is only logged, so a tap on the avatar may do nothing visible.
            AppLogger.logException(e);
        }
    }

    /**
     * Checks every rule before reporting, so one dialog covers all failures. Example: a name of
     * "A" (length 1) fails the 2-character minimum even when description, address and location are
     * all valid.
     */
    private boolean validateFields() {
        boolean error = false;

        String name = nameInput.getText().toString();
        String description = descriptionInput.getText().toString();
        String address = addressInput.getText().toString();

        if (name.length() < 2) {
            error = true;
        }
        if (description.length() < 4) {
            error = true;
        }
        if (address.length() < 4) {
            error = true;
        }
        // Coordinates stay 0 until a profile or a picked place supplies them, so a zero in either
        // means no location has been chosen.
        if (latitude == 0 || longitude == 0) {
            error = true;
        }

        if (error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog's only button just dismisses it, leaving the user on the form to correct
            // the fields.
            AlertDialog dialog = builder.create();
            dialog.setTitle(R.string.required);
            String requiredFields = getString(R.string.required_fields);
            String okButton = getString(R.string.ok);

            dialog.setMessage(requiredFields);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            return false;
        }

        return true;
    }

    /**
     * Builds a fresh LocationDetails from the trimmed inputs with the same slot mapping as
     * loadProfileFields and hands it, with the current coordinates, to AppSession.
     */
    private void saveProfile() {
        LocationDetails profile = new LocationDetails();
        String name = nameInput.getText().toString().trim();
        profile.name = name;

        String description = descriptionInput.getText().toString().trim();
        profile.street = description;

        String phone = phoneInput.getText().toString().trim();
        profile.province = phone;

        String email = emailInput.getText().toString().trim();
        profile.country = email;

        String links = linksInput.getText().toString().trim();
        profile.postalCode = links;

        String address = addressInput.getText().toString().trim();
        profile.district = address;

        profile.latitude = latitude;
        profile.longitude = longitude;

        AppSession.INSTANCE.updateBusinessProfile(profile);
    }

    private void openPlacePicker() {
        PlacesHelper.PlacePickerBuilder intentBuilder = new PlacesHelper.PlacePickerBuilder();

        try {
            // Any failure to build or start the picker intent ends in a loading-error toast
            // instead of propagating.
            startActivityForResult(intentBuilder.build(getActivity()), placePickerRequestCode);
        } catch (Exception e) {
            ToastUtils.showToastFromResource(getActivity(), R.string.loading_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] results) {
        // IntentUtils decides whether the permission result is enough; only then is the avatar
        // source dialog shown.
        if (IntentUtils.handlePermissionResult(requestCode, permissions, results)) {
            retryPickAfterPermission();
        }
    }

    /**
     * Posts showAvatarBuilder 300 ms later on the Handler of the calling thread rather than
     * showing the dialog directly inside the permission callback.
     */
    private void retryPickAfterPermission() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showAvatarBuilder();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 300);
    }


    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
        // The place picker branch returns even on cancel, so its result never reaches the avatar
        // code below.
        if (requestCode == placePickerRequestCode) {
            if (result == Activity.RESULT_OK) {
                Place place = PlacesHelper.getPlace(getActivity(), intent);
                String toastMsg = String.format("Place: %s", place.getName());
                Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();

                // The picked place supplies both the shown address and the coordinates that
                // validateFields requires.
                String address = (String) place.getAddress();
                LatLng location = place.getLatLng();

                latitude = location.latitude;
                longitude = location.longitude;

                addressInput.setText(address);
            }
            
            return;
        }

        // Avatar flows act only on RESULT_OK; a cancelled camera, gallery, crop or canned picker
        // leaves the avatar unchanged.
        if (result == Activity.RESULT_OK) {
            // Result of the crop screen
            if (requestCode == UCrop.REQUEST_CROP) {
                // UCrop uses this request code when started with start(activity, fragment), so the
                // cropped square arrives here and is uploaded.
                Uri resultUri = UCrop.getOutput(intent);
                ApiClient.INSTANCE.uploadProfilePhoto(resultUri);
                return;
            }

            // Result of the canned avatar picker
            if (requestCode == 3) {
                // Canned avatars skip cropping: the Uri from the "chosenUri" extra is uploaded as
                // it is.
                Uri resultUri = intent.getParcelableExtra("chosenUri");
                ApiClient.INSTANCE.uploadProfilePhoto(resultUri);
                return;
            }


            // Gallery and camera images are cropped into the temp crop file before upload, and
            // UCrop's result comes back through the REQUEST_CROP branch above.
            Uri destinationUri = Uri.fromFile(AvatarUtils.getTempCropAvatarFile());
            Uri sourceUri;

            // Code 1 reads the picked image's Uri from the result intent; code 2 uses the temp
            // avatar file that createCaptureIntent was given.
            if (requestCode == 1 && intent != null) {

                // Get Uri of gallery image
                sourceUri = intent.getData();

            } else if (requestCode == 2) {
                sourceUri = Uri.fromFile(AvatarUtils.getTempAvatarFile());

            } else {
                return; // Not something we handle
            }

            UCrop.Options options = new UCrop.Options();
            options.setActiveWidgetColor(getResources().getColor(R.color.blue_primary));
            options.setToolbarWidgetColor(getResources().getColor(R.color.white_full));
            options.setToolbarColor(getResources().getColor(R.color.blue_primary));
            options.setStatusBarColor(getResources().getColor(R.color.blue_primary_statusbar));
            options.setCircleDimmedLayer(true);

            // Crops to a 1:1 square of at most 256×256 into the temp crop file. The result comes
            // back as UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1.0f, 1.0f)
                    .withMaxResultSize(256, 256)
                    .withOptions(options)
                    .start(getActivity(), this);
        }
    }

    /**
     * Shows the source chooser; the choice comes back through onAvatarSourceSelected on this
     * fragment.
     */
    public void showAvatarBuilder() {
        AvatarSourceDialogFragment dialog = AvatarSourceDialogFragment.newInstance(this);
        dialog.show(getActivity().getSupportFragmentManager(), "avatar_builder_tag");
    }

    /**
     * Each source value is also used as the request code, so each case must keep the number that
     * onActivityResult expects.
     */
    @Override
    public void onAvatarSourceSelected(int source) {
        // Example: choosing source 2 starts the capture intent with code 2, and onActivityResult
        // then crops the temp avatar file and uploads the crop.
        switch (source) {
            case 1: {
                startActivityForResult(CameraIntents.getCameraIntent(), 1);

            } break;

            case 3: {
                Intent picker = new Intent(getContext(), CannedAvatarActivity.class);
                startActivityForResult(picker, 3);

            } break;
            case 2: {
                // The camera writes to the same temp avatar file that onActivityResult reads for
                // code 2.
                Intent cameraIntent = CameraIntents.createCaptureIntent(AvatarUtils.getTempAvatarFile());
                startActivityForResult(cameraIntent, 2);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfilePhotoEventSuccess(ProfilePhotoAction action) {
        // Evicts the cached avatar for the session user, then reloads it into the view; the null
        // checks skip the reload when the view or the stored id is unset.
        String userId = AppSession.INSTANCE.getUserId();
        AvatarUtils.evictAvatarFromCache(userId);

        if (null != avatarView && null != this.userId) {
            AvatarUtils.loadAvatar(avatarView, this.userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfilePhotoEventFailure(ProfilePhotoRequest action) {

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown so the event handlers stop running once this view
        // is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
