/*
 * Computes the great-circle distance between two map points. Coordinates are converted to radians,
 * GeoMath's haversine formula gives the central angle in radians, and that angle times the mean
 * Earth radius yields meters.
 */
package com.pelnevio.bibleoffline_pt_ra.android.places;

import com.google.android.gms.maps.model.LatLng;

public class DistanceCalculator {

    // Mean Earth radius in meters
    private static final double EARTH_RADIUS = 6371009;

    private static double centralAngle(final double lat1, final double lng1, final double lat2, final double lng2) {
        return GeoMath.archHaversin(GeoMath.haversine(lat1, lat2, lng1 - lng2));
    }

    static double angleBetween(final LatLng point1, final LatLng point2) {
        return centralAngle(Math.toRadians(point1.latitude), Math.toRadians(point1.longitude),
                Math.toRadians(point2.latitude), Math.toRadians(point2.longitude));
    }

    public static double distanceMeters(final LatLng point1, final LatLng point2) {
        // Example: points one degree of latitude apart give an angle of about 0.01745 rad, so
        // about 111,195 m.
        return angleBetween(point1, point2) * EARTH_RADIUS;
    }
}
