/*
 * Keeps one matrix that maps the drawable into the view. Pinches scale it about the fingers'
 * focus, drags translate it, and a double tap animates each of its nine values in a straight line
 * back to a centred fit. Setting a bitmap or a change of size resets the matrix to that fit at
 * once. The first touch of a new gesture cancels any fit animation that is still running.
 */
package com.garveno.client.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch and pans with a drag. The image starts fitted to the view;
 * a double tap animates it back to that fit.
 */
public class GestureImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ValueAnimator animator;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Scale factors multiply, so pinch steps of 1.1 and then 1.2 leave the
                        // image 1.32 times larger around the focus point.
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // make the image follow the finger.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                animateToFit();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        cancelAllAnimations();
        matrix.set(fitMatrix());
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix.set(fitMatrix());
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a new gesture stops a running animation, so a double tap's last lift leaves its own running.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        scaleDetector.onTouchEvent(event);
        // Drags are ignored while a pinch is in progress, so two fingers do not also pan the
        // image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public void cancelAllAnimations() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private Matrix fitMatrix() {
        Matrix fit = new Matrix();
        Drawable drawable = getDrawable();
        // Before layout, or with no drawable, the fit stays the identity matrix.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales by the smaller ratio and centres the result. A 200x100 image in a
            // 400x400 view scales by 2 to 400x200 and moves down by 100.
            fit.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return fit;
    }

    private void animateToFit() {
        cancelAllAnimations();
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        matrix.getValues(from);
        fitMatrix().getValues(to);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                for (int i = 0; i < 9; i++) {
                    // Each value moves linearly. At t 0.5, a scale of 3 heading back to 1 is at 2.
                    now[i] = from[i] + (to[i] - from[i]) * t;
                }
                matrix.setValues(now);
                setImageMatrix(matrix);
            }
        });
        animator.start();
    }
}
