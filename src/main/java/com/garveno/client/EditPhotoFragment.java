/*
 * Edits the caption of one published photo and reports the outcome to its host activity.
 * newInstance stores the photo in the arguments, onCreate reads it back, and onAttach takes the
 * host as an EditPhotoListener. Save checks that the caption is not empty, sends a
 * DescribeContentRequest through ApiClient and switches to the progress row; the EventBus success
 * or failure event for the same contentId ends the save. Events are received only between
 * onCreateView and onDestroyView.
 */
package com.garveno.client;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.action.EditPhotoRequest;
import app.action.DescribedContentAction;
import app.api.model.DescribeContentRequest;
import app.network.ApiClient;

import fragment.BaseFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.TextLinkifier;
import com.garveno.client.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EditPhotoFragment extends BaseFragment implements View.OnClickListener {
    private EditText captionInput;
    private Photo photo;
    private TextView errorText;
    /**
     * Set when a save is sent and cleared by either result event; it blocks a second submit while
     * a request is outstanding and decides which row updateSaveState shows.
     */
    private final AtomicBoolean isSaving = new AtomicBoolean(false);
    private View progressRow;
    private View saveRow;
    /**
     * The host activity, set in onAttach and called on cancel and after a successful save.
     */
    EditPhotoListener listener;

    public interface EditPhotoListener {
        void onCancelEdit();
        void onEditSaved();
    }

    public static EditPhotoFragment newInstance(Photo photo) {
        final EditPhotoFragment fragment = new EditPhotoFragment();
        // onCreateView and the event handlers read photo, so create this fragment through
        // newInstance. The arguments keep it when the system recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putParcelable("photo", photo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, since getArguments() returns null when no
        // arguments were set.
        photo = getArguments().getParcelable("photo");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement EditPhotoListener, or this cast throws ClassCastException when
        // the fragment attaches.
        listener = (EditPhotoListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_file_fragment, container, false);
        SimpleDraweeView photoPreview = (SimpleDraweeView) view.findViewById(R.id.edit_photo_preview);
        captionInput = (EditText) view.findViewById(R.id.upload_caption);
        errorText = (TextView) view.findViewById(R.id.upload_error_text);
        saveRow = view.findViewById(R.id.edit_save_row);
        Button saveButton = (Button) view.findViewById(R.id.save_button);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        progressRow = view.findViewById(R.id.edit_save_in_process_row);
        // Starts in the idle state: save buttons shown, progress row hidden.
        saveRow.setVisibility(View.VISIBLE);
        progressRow.setVisibility(View.GONE);

        photoPreview.setImageURI(photo.uri);
        captionInput.setText(photo.description);
        captionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears every foreground color span on each change before TextLinkifier
                // highlights the text again, so colors from an earlier version of the caption
                // don't stay on text that no longer matches.
                ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
                TextLinkifier.highlightEditable(getContext(), editable);
            }
        });

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        saveButton.setText(getString(R.string.save));

        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * A caption counts as present when its text is not empty; the error text is shown on failure
     * and made invisible, still taking its space, otherwise.
     */
    private boolean validateCaption() {
        boolean error = false;
        if (captionInput.getText().toString().isEmpty()) {
            errorText.setText(getString(R.string.publisher_error_validate_fields));
            errorText.setVisibility(View.VISIBLE);
            error = true;
        } else {
            errorText.setVisibility(View.INVISIBLE);
        }
        return !error;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                submitEdit();
                break;
            case R.id.cancel_button:
                listener.onCancelEdit();
                break;
        }
    }

    private void submitEdit() {
        if (!validateCaption()) {
            return;
        }

        // compareAndSet lets only one save through until a result event resets the flag, so a
        // second tap while saving returns here.
        if (!isSaving.compareAndSet(false, true)) {
            return;
        }

        // Must follow the flag change so that the progress row replaces the save buttons.
        updateSaveState();

        String description = captionInput.getText().toString().trim();

        // The request is keyed by the photo's contentId, which both result handlers match against.
        DescribeContentRequest editRequest = new DescribeContentRequest(photo.contentId);
        editRequest.setDescription(description);
        ApiClient.INSTANCE.editPhoto(editRequest);
        AnalyticsTracker.INSTANCE.trackPhotoEdited(photo.contentId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventSuccess(DescribedContentAction action) {
        // Results for other photos arrive with the same event type, so only the one with this
        // photo's contentId is handled.
        if (!action.getContentId().equals(photo.contentId)) {
            return;
        }

        ToastUtils.showToastFromResource(getContext(), R.string.publisher_edit_success, Toast.LENGTH_SHORT);
        isSaving.set(false);
        listener.onEditSaved();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventFailure(EditPhotoRequest action) {
        if (!action.getContentId().equals(photo.contentId)) {
            return;
        }

        ToastUtils.showToastFromResource(getContext(), R.string.loading_error, Toast.LENGTH_SHORT);
        // Failure resets the flag and restores the save buttons so the user can try again.
        isSaving.set(false);
        updateSaveState();
    }

    private void updateSaveState() {
        if (isSaving.get()) {
            saveRow.setVisibility(View.GONE);
            progressRow.setVisibility(View.VISIBLE);
        } else {
            saveRow.setVisibility(View.VISIBLE);
            progressRow.setVisibility(View.GONE);
        }
    }
}
