package org.insta;

import android.content.Context;

/** Stand-in for org.insta's Sx70Filter: the faded, warm look of an instant print: lifted blacks, softer contrast. */
public class Sx70Filter extends InstaFilter {

    public Sx70Filter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(45 + r * 0.8, 35 + g * 0.75, 20 + b * 0.65);
    }
}
