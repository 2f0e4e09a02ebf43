package org.insta;

import android.content.Context;

/** Stand-in for org.insta's ColorfulFilter: makes the colours much stronger and a little brighter. */
public class ColorfulFilter extends InstaFilter {

    public ColorfulFilter(Context context) {
        super(context);
    }

    @Override
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return saturate(clamp(r * 1.1), clamp(g * 1.1), clamp(b * 1.1), 2.2);
    }
}
