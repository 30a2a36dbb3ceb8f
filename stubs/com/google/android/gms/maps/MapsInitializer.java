// Stand-in for Google Maps' MapsInitializer: the stand-in maps need no setting up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

    /**
     * Empty here; it never throws.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
