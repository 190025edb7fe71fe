// Stand-in for the Google Maps class Marker; renders nothing, only keeps state.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean flat;
    private float rotation;
    /**
     * Fixed at creation in this stub; the Google Maps Marker also has setTitle.
     */
    private final String title;
    private Object tag;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions o) {
        position = o.getPosition();
        icon = o.getIcon();
        flat = o.isFlat();
        rotation = o.getRotation();
        title = o.getTitle();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getTitle() { return title; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
