// Stand-in for the Google Maps class Projection; renders nothing.
// Uses a fixed linear mapping: x = round(longitude * 1e6), y = round(latitude * 1e6).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private static final double SCALE = 1e6;

    Projection() {}

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(p.longitude * SCALE), (int) Math.round(p.latitude * SCALE));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(p.y / SCALE, p.x / SCALE);
    }
}
