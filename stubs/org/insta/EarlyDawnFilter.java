package org.insta;

import android.content.Context;

/** Stand-in for org.insta's EarlyDawnFilter: the orange light of early morning, faded at the edges. */
public class EarlyDawnFilter extends InstaFilter {

    public EarlyDawnFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        double f = vignette(x, y, w, h, 0.4);
        return rgb((r * 0.9 + 40) * f, (g * 0.85 + 20) * f, (b * 0.7 + 10) * f);
    }
}
