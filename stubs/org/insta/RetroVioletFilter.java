package org.insta;

import android.content.Context;

/** Stand-in for org.insta's RetroVioletFilter: a faded, violet-tinted old-print look. */
public class RetroVioletFilter extends InstaFilter {

    public RetroVioletFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(20 + contrast(r, 0.8), contrast(g, 0.75) - 20, 30 + contrast(b, 0.8));
    }
}
