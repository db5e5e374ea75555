package com.pelnevio.bibleoffline_pt_ra.android.places;

public class GeoMath {

    /**
     * hav(x) = sin²(x/2); for example hav(0) = 0 and hav(π) = 1.
     */
    static double haversin(final double value) {
        final double sq = Math.sin(value * 0.5);
        return sq * sq;
    }

    // Inverse of haversin
    static double archHaversin(final double value) {
        // Valid for inputs from 0 to 1; outside that range sqrt or asin gives NaN.
        return 2.0 * Math.asin(Math.sqrt(value));
    }

    // Haversine of the central angle between two points (all values in radians)
    static double haversine(final double lat1, final double lat2, final double dLng) {
        return haversin(lat1 - lat2) + haversin(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
