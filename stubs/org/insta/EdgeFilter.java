package org.insta;

import android.content.Context;

/** Stand-in for org.insta's EdgeFilter: shows only the edges of the picture, bright on black. */
public class EdgeFilter extends InstaFilter {

    public EdgeFilter(Context context) {
        super(context);
    }

    @Override
    protected void filterPixels(int[] pixels, int w, int h) {
        edges(pixels, w, h, false);
    }
}
