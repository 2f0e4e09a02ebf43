package com.garveno.client.utils;

import java.util.Locale;

/**
 * Region of a locale's country: US, LR and MM map to imperialRegion, all others to metricRegion.
 */
final class CountryRegion {

    /**
     * Reads the default locale on every call, so a later locale change is picked up.
     */
    public static CountryRegion getCurrent() {
        return forLocale(Locale.getDefault());
    }

    public static CountryRegion forLocale(Locale locale) {
        // Matching is exact against upper-case codes. An empty or unknown country maps to
        // metricRegion.
        String countryCode = locale.getCountry();
        if ("US".equals(countryCode)) {
            return imperialRegion;
        }
        if ("LR".equals(countryCode)) {
            return imperialRegion;
        }
        if ("MM".equals(countryCode)) {
            return imperialRegion;
        }
        return metricRegion;
    }

    /**
     * These two instances carry no state, so a region is known only by identity. Reassigning
     * either field breaks comparisons against it.
     */
    public static CountryRegion imperialRegion = new CountryRegion();
    public static CountryRegion metricRegion = new CountryRegion();
}
