// Stand-in for Google Play services Maps: com.google.android.gms.maps.model.Marker. A marker that a
// GoogleMap stand-in keeps (nothing is drawn). Made only by GoogleMap.addMarker, which passes the map's
// marker list as the owner: remove() takes the marker out of it, and at most one marker of the list
// shows its info window.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    /** Stand-in only: called by GoogleMap.addMarker, which adds the marker to owner. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Shows the info window if the marker is on the map and has a title; hides the others' windows. */
    public void showInfoWindow() {
        if (!owner.contains(this) || title == null) return;
        for (Marker other : new ArrayList<Marker>(owner)) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
