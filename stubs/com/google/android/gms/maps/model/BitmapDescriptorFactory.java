// Stand-in for Google Maps' BitmapDescriptorFactory. The map renderer is not rebuilt here: it
// makes icons that nothing draws.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * resourceId is ignored here.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
