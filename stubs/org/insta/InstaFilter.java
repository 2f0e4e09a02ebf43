package org.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the org.insta photo filter library: a filter makes a filtered copy of a Bitmap.
 * By default each pixel is mapped on its own through filterPixel; filters that look at
 * neighbouring pixels override filterPixels.
 */
public abstract class InstaFilter {

    protected final Context context;

    protected InstaFilter(Context context) {
        this.context = context;
    }

    /**
     * @return a new ARGB_8888 bitmap with the filter applied; the source is left unchanged
     */
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        filterPixels(pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    protected void filterPixels(int[] pixels, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int rgb = filterPixel(Color.red(p), Color.green(p), Color.blue(p), x, y, w, h);
                pixels[y * w + x] = (p & 0xff000000) | (rgb & 0x00ffffff);
            }
        }
    }

    /**
     * @return the new colour of the pixel at x,y (its alpha is kept)
     */
    protected int filterPixel(int r, int g, int b, int x, int y, int w, int h) {
        return Color.rgb(r, g, b);
    }

    /** Packs the channels, each clamped to 0..255. */
    protected static int rgb(double r, double g, double b) {
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    protected static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    protected static double luminance(int r, int g, int b) {
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    /** Scales the distance of each channel from the pixel's grey by the factor. */
    protected static int saturate(int r, int g, int b, double factor) {
        double grey = luminance(r, g, b);
        return rgb(grey + (r - grey) * factor, grey + (g - grey) * factor, grey + (b - grey) * factor);
    }

    /** Scales the distance of each channel from mid grey by the factor. */
    protected static double contrast(int c, double factor) {
        return 128 + (c - 128) * factor;
    }

    /** 1 at the centre, falling to 1 - strength at the corners. */
    protected static double vignette(int x, int y, int w, int h, double strength) {
        double dx = (x - w / 2.0) / (w / 2.0);
        double dy = (y - h / 2.0) / (h / 2.0);
        return 1 - strength * (dx * dx + dy * dy) / 2;
    }

    /** The grey (luminance) of each pixel. */
    protected static double[] greys(int[] pixels) {
        double[] grey = new double[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            grey[i] = luminance(Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]));
        }
        return grey;
    }

    /** The Sobel gradient strength of the grey image at x,y (edges of the image repeat). */
    protected static double gradient(double[] grey, int x, int y, int w, int h) {
        int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1);
        int y0 = Math.max(y - 1, 0), y1 = Math.min(y + 1, h - 1);
        double gx = grey[y0 * w + x1] + 2 * grey[y * w + x1] + grey[y1 * w + x1]
                - grey[y0 * w + x0] - 2 * grey[y * w + x0] - grey[y1 * w + x0];
        double gy = grey[y1 * w + x0] + 2 * grey[y1 * w + x] + grey[y1 * w + x1]
                - grey[y0 * w + x0] - 2 * grey[y0 * w + x] - grey[y0 * w + x1];
        return Math.sqrt(gx * gx + gy * gy);
    }

    /** Each pixel set to the grey of the edge strength there: bright edges on black, or dark ones on white. */
    protected static void edges(int[] pixels, int w, int h, boolean dark) {
        double[] grey = greys(pixels);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = dark ? 255 - gradient(grey, x, y, w, h) : gradient(grey, x, y, w, h);
                pixels[y * w + x] = (pixels[y * w + x] & 0xff000000) | (rgb(v, v, v) & 0x00ffffff);
            }
        }
    }
}
