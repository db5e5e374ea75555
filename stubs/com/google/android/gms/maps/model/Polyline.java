// Stand-in for Google Play services Maps: com.google.android.gms.maps.model.Polyline. A line a GoogleMap
// stand-in keeps (nothing is drawn). Made only by GoogleMap.addPolyline, which passes the map's polyline
// list as the owner; remove() takes the line out of it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;

    /** Stand-in only: called by GoogleMap.addPolyline, which adds the line to owner. */
    public Polyline(String id, PolylineOptions options, List<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.color = options.getColor();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && id.equals(((Polyline) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
