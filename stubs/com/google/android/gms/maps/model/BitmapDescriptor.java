// Stand-in for Google Maps' BitmapDescriptor. The map renderer is not rebuilt here: an icon that
// nothing draws.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
