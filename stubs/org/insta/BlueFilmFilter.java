package org.insta;

import android.content.Context;

/** Stand-in for org.insta's BlueFilmFilter: a blue-tinted film look. */
public class BlueFilmFilter extends InstaFilter {

    public BlueFilmFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        double grey = luminance(r, g, b);
        return rgb(grey * 0.6 + r * 0.2, grey * 0.75 + g * 0.2, grey * 0.9 + b * 0.2 + 40);
    }
}
