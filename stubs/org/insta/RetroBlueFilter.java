package org.insta;

import android.content.Context;

/** Stand-in for org.insta's RetroBlueFilter: a faded, blue-tinted old-print look. */
public class RetroBlueFilter extends InstaFilter {

    public RetroBlueFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(contrast(r, 0.75) - 20, 5 + contrast(g, 0.8), 35 + contrast(b, 0.8));
    }
}
