// Stand-in for the Google Maps class CameraUpdate; renders nothing, only says how to move the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position; // whole new position, or null
    private final LatLng target;           // new target, or null (then bounds' centre)
    private final float zoom;              // new zoom, or NaN to keep the current one
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The camera position this update leads to from current. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        LatLng t = bounds != null ? bounds.getCenter() : target;
        return new CameraPosition(t, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
