// Stand-in for Google Maps' Marker. The map renderer is not rebuilt here: a marker keeps its
// position, and nothing draws it.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Nothing draws the marker, so its anchor changes nothing here. */
    public void setAnchor(float anchorU, float anchorV) {
    }
}
