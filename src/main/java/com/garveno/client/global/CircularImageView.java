/*
 * Clips each draw of a Fresco drawee view to a circle centred in the view, with a radius of half
 * its shorter side.
 */
package com.garveno.client.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view drawn as a circle inscribed in its bounds (used for avatars).
 */
public class CircularImageView extends SimpleDraweeView {
    private final Path clip = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows size changes. For example, a 100x60
        // view gives centre (50,30) and radius 30.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        // Save and restore keep the clip from spreading to later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
