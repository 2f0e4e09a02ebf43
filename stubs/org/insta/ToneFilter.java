package org.insta;

import android.content.Context;

/** Stand-in for org.insta's ToneFilter: gives the picture a warm tone. */
public class ToneFilter extends InstaFilter {

    public ToneFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(r * 1.1 + 10, g * 1.02, b * 0.85);
    }
}
