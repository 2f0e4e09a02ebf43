package org.insta;

import android.content.Context;

/** Stand-in for org.insta's SepiaFilter: turns the picture into brown sepia tones. */
public class SepiaFilter extends InstaFilter {

    public SepiaFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(0.393 * r + 0.769 * g + 0.189 * b,
                0.349 * r + 0.686 * g + 0.168 * b,
                0.272 * r + 0.534 * g + 0.131 * b);
    }
}
