// Stand-in for the Google Maps class BitmapDescriptor; renders nothing, only keeps state.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a descriptor made by fromResource. */
    public Bitmap getBitmap() { return bitmap; }

    /** The resource id given to fromResource, or 0. */
    public int getResourceId() { return resourceId; }
}
