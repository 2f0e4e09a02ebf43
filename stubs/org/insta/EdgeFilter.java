package org.insta;

import android.content.Context;

/** Stand-in for org.insta's EdgeFilter: shows only the edges of the picture, bright on black. */
public class EdgeFilter extends InstaFilter {

    public EdgeFilter(Context context) {
        super(context);
    }

    @Override
    protected void filterPixels(int[] pixels, int w, int h) {
        double[] grey = greys(pixels);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = gradient(grey, x, y, w, h);
                pixels[y * w + x] = (pixels[y * w + x] & 0xff000000) | (rgb(v, v, v) & 0x00ffffff);
            }
        }
    }
}
