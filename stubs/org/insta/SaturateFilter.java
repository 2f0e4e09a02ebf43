package org.insta;

import android.content.Context;

/** Stand-in for org.insta's SaturateFilter: makes the colours stronger. */
public class SaturateFilter extends InstaFilter {

    public SaturateFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return saturate(r, g, b, 1.6);
    }
}
