package org.insta;

import android.content.Context;

/** Stand-in for org.insta's StainedGlassFilter: stained glass: the picture in flat-coloured panes with dark lead lines between them. */
public class StainedGlassFilter extends InstaFilter {

    public StainedGlassFilter(Context context) {
        super(context);
    }

    private static final int PANE = 12;

    @Override
    protected void filterPixels(int[] pixels, int w, int h) {
        for (int top = 0; top < h; top += PANE) {
            for (int left = 0; left < w; left += PANE) {
                int bottom = Math.min(top + PANE, h), right = Math.min(left + PANE, w);
                long r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                int n = (bottom - top) * (right - left);
                int pane = saturate((int) (r / n), (int) (g / n), (int) (b / n), 1.4);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int colour = (y == top || x == left) ? 0x202020 : pane;
                        pixels[y * w + x] = (pixels[y * w + x] & 0xff000000) | (colour & 0x00ffffff);
                    }
                }
            }
        }
    }
}
