/*
 * Shows one photo full screen in a gesture-zoomable view. The Photo arrives in the launching
 * intent under "bundle_display_photo", and without extras the activity finishes at once. Its uri
 * is fetched through Fresco's image pipeline with progressive rendering off. A subscriber acts
 * only on the finished result on the UI thread and puts the decoded bitmap into the view. The
 * subscriber keeps the image reference in imageRef so the bitmap stays valid while displayed, and
 * onDestroy stops zoom animations and closes that reference.
 */
package com.garveno.client.imagezoom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.R;
import com.garveno.client.global.Photo;

public class GestureZoomImageActivity extends AppCompatActivity {
    private static final String TAG = "GestureZoomImageActivity";
    private GestureImageView imageView;
    private Photo photo;
    /**
     * Set by the data subscriber once decoding finishes and stays null until then; onDestroy
     * closes it.
     */
    private CloseableReference<CloseableImage> imageRef;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The launching intent must put the Photo under this exact key.
            this.photo = (Photo) extras.getParcelable("bundle_display_photo");
            setContentView(R.layout.full_image_view);
            imageView = (GestureImageView)findViewById(R.id.gesture_image_view);

            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(photo.uri)
                            .setProgressiveRenderingEnabled(false)
                            .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    imagePipeline.fetchDecodedImage(imageRequest, this);

            dataSource.subscribe(
                    new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                        @Override
                        protected void onNewResultImpl(
                                DataSource<CloseableReference<CloseableImage>> dataSource) {
                            // Intermediate results are ignored, so the view is set once, from the
                            // final image.
                            if (!dataSource.isFinished()) {
                                return;
                            }
                            // The bitmap stays owned by this reference, so it is held open until
                            // onDestroy closes it.
                            GestureZoomImageActivity.this.imageRef = dataSource.getResult();
                            try {
                                CloseableImage image = GestureZoomImageActivity.this.imageRef.get();
                                // Only bitmap-backed images are shown; any other decoded image
                                // type leaves the view empty.
                                if (image instanceof CloseableBitmap) {
                                    CloseableBitmap bitmapImage = (CloseableBitmap) image;
                                    Bitmap bitmap = bitmapImage.getUnderlyingBitmap();
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                            catch(Exception e){
                            }
                        }


                        // A failed fetch leaves the view blank and the activity open.
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        }
                    },
                    UiThreadImmediateExecutorService.getInstance());

        } else {
            // Without extras there is no photo to show, so the screen closes immediately.
            this.finish();
        }

    }

    /**
     * Stops running zoom animations and releases the decoded image, which the view shows until
     * the screen goes. closeSafely accepts null, so leaving before a result arrives is fine.
     * Clearing the field prevents a second close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(imageView != null) {
            imageView.cancelAllAnimations();
        }
        CloseableReference.closeSafely(imageRef);
        imageRef = null;
    }
}
