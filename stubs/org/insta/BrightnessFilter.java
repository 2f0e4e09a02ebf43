package org.insta;

import android.content.Context;

/** Stand-in for org.insta's BrightnessFilter: lightens every pixel. */
public class BrightnessFilter extends InstaFilter {

    public BrightnessFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(r + 40, g + 40, b + 40);
    }
}
