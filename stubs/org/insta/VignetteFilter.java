package org.insta;

import android.content.Context;

/** Stand-in for org.insta's VignetteFilter: darkens the picture towards its corners. */
public class VignetteFilter extends InstaFilter {

    public VignetteFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        double f = vignette(x, y, w, h, 0.7);
        return rgb(r * f, g * f, b * f);
    }
}
