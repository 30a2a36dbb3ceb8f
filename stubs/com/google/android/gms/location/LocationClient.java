// Stand-in for Google Play services' LocationClient. The device's location service is not rebuilt
// here: the client hands its requests on to Android's LocationManager (GPS provider) and passes
// each fix to the app's listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class LocationClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final LocationManager manager;
    private android.location.LocationListener updates;
    private boolean connected = false;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        connected = true;
        // This reports onConnected at once, inside connect(). The real client connects
        // asynchronously and reports later.
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Unlike the real client, this has no connected check, so requests work even before connect().
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        updates = listener::onLocationChanged;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                new android.location.LocationRequest.Builder(request.interval)
                        .setQuality(request.priority)
                        .setMinUpdateIntervalMillis(request.fastestInterval)
                        .build(),
                context.getMainExecutor(), updates);
    }
}
