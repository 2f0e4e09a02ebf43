package org.insta;

import android.content.Context;

/** Stand-in for org.insta's HudsonFilter: a cool, bright look: blues raised, reds lowered. */
public class HudsonFilter extends InstaFilter {

    public HudsonFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return rgb(r * 1.0, g * 1.08 + 8, b * 1.2 + 20);
    }
}
