// Stand-in for Google Play services' LocationListener: what a LocationClient hands each fix to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
