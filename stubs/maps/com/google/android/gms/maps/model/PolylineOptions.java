// Stand-in for the Google Maps class PolylineOptions; renders nothing, so only the points are kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... pts) {
        Collections.addAll(points, pts);
        return this;
    }

    public PolylineOptions width(float width) { return this; }
    public PolylineOptions color(int color) { return this; }

    public List<LatLng> getPoints() { return points; }
}
