// Not part of Google Play services: the device stand-in behind LocationServices.FusedLocationApi. A test
// or run sets the device's location with setLocation; until then the device has no fix (getLastLocation
// returns null and requests get no update). Each new location goes to the active location requests.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class DeviceLocation {

    private static Location location;
    private static final List<Runnable> observers = new ArrayList<Runnable>();

    private DeviceLocation() {
    }

    /** Stand-in input: the device's current location (null = no fix). */
    public static void setLocation(Location newLocation) {
        List<Runnable> toNotify;
        synchronized (DeviceLocation.class) {
            location = newLocation == null ? null : new Location(newLocation);
            toNotify = new ArrayList<Runnable>(observers);
        }
        for (Runnable observer : toNotify) {
            observer.run();
        }
    }

    /** Stand-in input: the device's current location from coordinates, with provider "fused". */
    public static void setLocation(double latitude, double longitude) {
        Location newLocation = new Location("fused");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setTime(System.currentTimeMillis());
        setLocation(newLocation);
    }

    public static synchronized Location getLocation() {
        return location == null ? null : new Location(location);
    }

    static synchronized void addObserver(Runnable observer) {
        observers.add(observer);
    }
}
