package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location LocationListener (outside code).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
