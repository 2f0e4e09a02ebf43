package org.insta;

import android.content.Context;

/** Stand-in for org.insta's RetroYellowFilter: a faded, yellowed old-print look. */
public class RetroYellowFilter extends InstaFilter {

    public RetroYellowFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(30 + contrast(r, 0.8), 25 + contrast(g, 0.8), contrast(b, 0.7) - 25);
    }
}
