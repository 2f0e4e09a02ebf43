package org.insta;

import android.content.Context;

/** Stand-in for org.insta's SketchFilter: a pencil sketch: dark strokes on white where the picture has edges. */
public class SketchFilter extends InstaFilter {

    public SketchFilter(Context context) {
        super(context);
    }

    @Override
    protected void filterPixels(int[] pixels, int w, int h) {
        edges(pixels, w, h, true);
    }
}
