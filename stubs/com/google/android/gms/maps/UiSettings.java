// Stand-in for Google Maps' UiSettings. The map renderer is not rebuilt here: it shows no controls.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
