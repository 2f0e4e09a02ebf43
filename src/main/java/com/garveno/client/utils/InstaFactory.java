/*
 * Maps an integer index to a new filter from org.insta, built with the given context. size()
 * reports 18, and the switch covers each index from 0 to 17 exactly once. So every value from 0 to
 * size() - 1 names a filter. An index outside that range gives null, and so does a filter whose
 * constructor throws any Throwable, so callers must check the result.
 */
package com.garveno.client.utils;

import android.content.Context;

import org.insta.InstaFilter;

public final class InstaFactory {
	/**
	 * This value must change together with the case labels; it is one more than the highest index,
	 * 17.
	 */
	public static final int size() {
		return 18;
	}
    /**
     * Creates the filter for the given index, or returns null if the index is
     * unknown or the filter could not be created.
     */
    public static final InstaFilter create(Context context, int filterId) {
        // Null is the default that survives both an unknown index and a failed construction.
        InstaFilter filter = null;
        // The order of the cases has no effect. For example, filterId 17 gives a LomofiFilter,
        // while 18 or -1 matches no case and returns null.
        switch (filterId) {
            case 17: {
                // Catching Throwable swallows errors as well as exceptions. The filter stays null
                // and nothing is logged, and every case below follows the same pattern.
                try {
                    filter = new org.insta.LomofiFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 0: {
                try {
                    filter = new org.insta.VignetteFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 1: {
                try {
                    filter = new org.insta.BrightnessFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 9: {
                try {
                    filter = new org.insta.SketchFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 10: {
                try {
                    filter = new org.insta.ContrastFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 8: {
                try {
                    filter = new org.insta.SepiaFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 2: {
                try {
                    filter = new org.insta.SaturateFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 6: {
                try {
                    filter = new org.insta.HudsonFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 3: {
                try {
                    filter = new org.insta.ColorfulFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 7: {
                try {
                    filter = new org.insta.EarlyDawnFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 12: {
                try {
                    filter = new org.insta.StainedGlassFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 14: {
                try {
                    filter = new org.insta.RetroYellowFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 13: {
                try {
                    filter = new org.insta.EdgeFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 5: {
                try {
                    filter = new org.insta.Sx70Filter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 15: {
                try {
                    filter = new org.insta.RetroVioletFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 4: {
                try {
                    filter = new org.insta.ToneFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 16: {
                try {
                    filter = new org.insta.RetroBlueFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
            case 11: {
                try {
                    filter = new org.insta.BlueFilmFilter(context);
                } catch (Throwable t) {
                }
                break;
            }
        }
        // A null result cannot tell an unknown index apart from a constructor that failed.
        return filter;
    }
}
