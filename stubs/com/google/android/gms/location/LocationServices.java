package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' LocationServices (outside code): the fused provider over Android's
 * LocationManager.
 */
public final class LocationServices {
    public static final Api<Void> API = new Api<Void>("LocationServices.API", false);
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
