package org.insta;

import android.content.Context;

/** Stand-in for org.insta's LomofiFilter: the lomo look: strong contrast and colour, dark corners. */
public class LomofiFilter extends InstaFilter {

    public LomofiFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        double f = vignette(x, y, w, h, 0.8);
        int c = saturate(clamp(contrast(r, 1.4)), clamp(contrast(g, 1.4)), clamp(contrast(b, 1.4)), 1.3);
        return rgb(((c >> 16) & 0xff) * f, ((c >> 8) & 0xff) * f, (c & 0xff) * f);
    }
}
