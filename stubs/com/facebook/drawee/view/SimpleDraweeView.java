package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that loads its controller's image through
 * the image pipeline off the main thread and shows it on the main thread. Until then it shows the
 * hierarchy's placeholder, or nothing. Only plain ImageView attributes are read from layouts.
 */
public class SimpleDraweeView extends ImageView {
    private final ImageView.ScaleType ownScaleType = getScaleType();
    private DraweeController controller;
    private GenericDraweeHierarchy hierarchy;
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    private ScalingUtils.ScaleType drawableScaleType;
    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        if (dataSource == null) {
            showDrawable(hierarchy.getPlaceholderImage(), hierarchy.getPlaceholderImageScaleType());
        }
    }

    public DraweeController getController() {
        return controller;
    }

    /**
     * Drops the load of the previous controller, shows the placeholder and starts loading the
     * new controller's request; the listener hears of the image once it is shown.
     */
    public void setController(DraweeController controller) {
        this.controller = controller;
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        showDrawable(hierarchy == null ? null : hierarchy.getPlaceholderImage(),
                hierarchy == null ? null : hierarchy.getPlaceholderImageScaleType());
        final ImageRequest request = controller == null ? null : controller.getImageRequest();
        if (request == null) {
            return;
        }
        final BaseControllerListener listener = controller.getControllerListener();
        dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
                // A result for a controller that was replaced meanwhile is not shown.
                if (source != dataSource || !source.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> reference = source.getResult();
                try {
                    CloseableImage image = reference == null ? null : reference.get();
                    if (image instanceof CloseableBitmap) {
                        // The image replaces the placeholder at once, with none of the fade-in
                        // that Fresco's hierarchy gives by default.
                        showDrawable(new BitmapDrawable(getResources(), ((CloseableBitmap) image).getUnderlyingBitmap()),
                                hierarchy == null ? null : hierarchy.getActualImageScaleType());
                        if (listener != null) {
                            // The id given is the request's source URI, where Fresco passes the
                            // controller's own generated id instead.
                            listener.onFinalImageSet(String.valueOf(request.getSourceUri()), image, null);
                        }
                    }
                } finally {
                    CloseableReference.closeSafely(reference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                // The placeholder stays.
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Loads the image at the uri; a null uri shows only the placeholder.
     */
    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(controller).build());
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    /**
     * Width over height. With a wrap_content height the view's height follows from its width.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only a wrap_content height is derived from the width here, whereas Fresco also adjusts a
        // height of 0, and the width from the height when the width is wrap_content or 0.
        if (aspectRatio > 0 && params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = Math.round(width / aspectRatio) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScaleType();
    }

    private void showDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        drawableScaleType = scaleType;
        setScaleType(scaleType == null ? ownScaleType : ImageView.ScaleType.MATRIX);
        setImageDrawable(drawable);
        applyScaleType();
    }

    /**
     * Places the drawable by its hierarchy scale type inside the padded bounds.
     */
    private void applyScaleType() {
        Drawable drawable = getDrawable();
        if (drawableScaleType == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Rect bounds = new Rect(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        setImageMatrix(drawableScaleType.getTransform(new Matrix(), bounds, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), 0.5f, 0.5f));
    }
}
