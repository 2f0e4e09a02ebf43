package org.insta;

import android.content.Context;

/** Stand-in for org.insta's ContrastFilter: spreads light and dark further apart. */
public class ContrastFilter extends InstaFilter {

    public ContrastFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(contrast(r, 1.5), contrast(g, 1.5), contrast(b, 1.5));
    }
}
