/*
 * Screen for preparing a photo upload. It shows a preview of the image URI from the arguments, a
 * caption field that is re-highlighted after each edit, and a publish menu item. The edit button
 * runs a square crop through UCrop into a temp file, then sends the cropped image to a
 * filter-selection activity. Each successful result replaces imageUri and is written back into the
 * arguments. Publishing hands a PhotoDraft of image, source id and trimmed caption to ApiClient on
 * TaskExecutor. A PayloadHolder event on the EventBus then notifies the host activity's
 * PublishListener.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.action.PayloadHolder;
import fragment.BaseFragment;
import app.network.ApiClient;
import app.support.IntentFactory;
import app.support.TaskExecutor;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.global.PhotoDraft;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.TextLinkifier;
import com.garveno.client.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class UploadFileFragment extends BaseFragment {

    /**
     * Must be implemented by the host activity, which onAttach casts to this type.
     */
    public static interface PublishListener {
        public void onPublish();
    }

    private Uri imageUri;
    private String sourceId;
    private SimpleDraweeView previewImage;
    private EditText captionInput;
    private PublishListener listener;
    private TextView errorText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the activity does not implement PublishListener.
        listener = (PublishListener) activity;
    }

    public static UploadFileFragment newInstance(Uri imageUri, String sourceId) {
        UploadFileFragment fragment = new UploadFileFragment();
        // The arguments keep the image (the edited one, once edited) and its source when the
        // system recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putParcelable("image_uri", imageUri);
        arguments.putString("source_id", sourceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityResult keeps these arguments updated, so a recreated fragment starts from the
        // latest edited image.
        imageUri = getArguments().getParcelable("image_uri");
        sourceId = getArguments().getString("source_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_file_fragment, container, false);

        View descriptionContainer = view.findViewById(R.id.description_container);
        Button editButton = (Button) view.findViewById(R.id.edit_button);

        captionInput = (EditText) view.findViewById(R.id.upload_caption);
        errorText = (TextView) view.findViewById(R.id.upload_error_text);

        // Needed for onCreateOptionsMenu to be called and add the publish item.
        setHasOptionsMenu(true);
        captionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // this will remove all spans, and then reapply them.
                // A bit inefficient
                ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                // Every ForegroundColorSpan is removed first, so only the highlighting that
                // highlightEditable applies for the current text remains. Changing spans does not
                // change the text, so this does not re-trigger the watcher.
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
                TextLinkifier.highlightEditable(getContext(), editable);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });

        descriptionContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap anywhere in the description area focuses the caption and opens the
                // keyboard.
                showKeyboard(captionInput);
            }
        });

        previewImage = (SimpleDraweeView) view.findViewById(R.id.upload_photo_preview);
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setImageURI(imageUri);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cropImage();
            }
        });

        // Unregistered in onDestroyView, so PayloadHolder events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void showKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_publish, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.publish_item:
                publish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void cropImage() {
        try {
            // An IOException here, or any other exception in the setup, falls through to the toast
            // below.
            File tmpFile = File.createTempFile("uploadcroptmp", ".jpg");
            Uri tempImageUri = Uri.fromFile(tmpFile);
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

            options.setActiveWidgetColor(getResources().getColor(R.color.blue_primary));
            options.setToolbarWidgetColor(getResources().getColor(R.color.white_full));
            options.setToolbarColor(getResources().getColor(R.color.blue_primary));
            options.setStatusBarColor(getResources().getColor(R.color.blue_primary_statusbar));

            // Square crop capped at 512 by 512 and saved as JPEG at quality 100 into the temp
            // file. The result returns to this fragment's onActivityResult under
            // UCrop.REQUEST_CROP.
            UCrop.of(imageUri, tempImageUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(512, 512)
                    .withOptions(options)
                    .start(getContext(), this);

        } catch (Exception e) {
            ToastUtils.showToastFromResource(getActivity(), R.string.loading_error, Toast.LENGTH_SHORT);
        }
    }

    private void openPreview(Uri imageUri) {
        Intent previewIntent = IntentFactory.filterSelectorIntent(getContext(), imageUri);
        // Request code 70 is matched in onActivityResult.
        startActivityForResult(previewIntent, 70);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {


            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsTracker.INSTANCE.trackPhotoCropped();
                    // The cropped output becomes the current image and is saved to the arguments,
                    // and only then does the filter step open. The preview updates after the
                    // filter step returns OK.
                    imageUri = UCrop.getOutput(data);
                    getArguments().putParcelable("image_uri", imageUri);
                    // open edit preview;
                    openPreview(imageUri);
                }
                break;

            case 70:
                if (resultCode == Activity.RESULT_OK) {
                    // The filter activity returns its image under the "response_uri" extra.
                    imageUri = data.getParcelableExtra("response_uri");
                    getArguments().putParcelable("image_uri", imageUri);
                    previewImage.setImageURI(imageUri);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void publish() {
        if (canPublish()) {
            // Leading and trailing whitespace is trimmed from the caption.
            String caption = captionInput.getText().toString().trim();
            uploadPhoto(imageUri, caption);
        }
    }

    private void uploadPhoto(final Uri imageUri, final String caption) {
        // The upload call runs through TaskExecutor, with the image and caption captured at the
        // moment publish is chosen.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.INSTANCE.publishPhoto(new PhotoDraft(imageUri, sourceId, caption), false);
            }
        });
    }

    /**
     * Default thread mode, so this runs on the thread that posted the event. Any PayloadHolder
     * posted while registered triggers onPublish.
     */
    @Subscribe
    public void onPublishStarted(PayloadHolder holder) {
        listener.onPublish();
    }

    private boolean canPublish() {
        return true;
    }
}
