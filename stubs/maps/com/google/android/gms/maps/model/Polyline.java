// Stand-in for the Google Maps class Polyline; renders nothing, only keeps its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.getPoints());
    }

    /** A copy of the points, as the real class hands out. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
}
