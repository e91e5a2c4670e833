package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.unity3d.player.UnityPlayer;
import com.weltara.sdk.Utile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GoogleLocationUtilTest {

    /**
     * Grants fine location before init. The flag picks the source: true sends the last known fix,
     * and false waits for the next update.
     */
    private LocationManager start(boolean lastKnown) throws Exception {
        Activity activity = TestSupport.startActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LBSManager._bGetLastKnownLocation = lastKnown;
        LBSManager._bGetLocation = false;
        GoogleLocationUtil.InitGoogleLocation(activity, "LBS", "OnLocation");
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theLastKnownFixIsSentOnce() throws Exception {
        LocationManager manager = start(true);
        // The fix is simulated before the request, so it is already the last known location when
        // requestLocation runs.
        shadowOf(manager).simulateLocation(fix(31.2, 121.5));
        GoogleLocationUtil.requestLocation();
        assertEquals("LBS.OnLocation: 31.2|121.5", TestSupport.awaitMessage("LBS"));
        // Sending the last known fix leaves no update listener behind.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theNextFixIsSentAndUpdatesStop() throws Exception {
        LocationManager manager = start(false);
        GoogleLocationUtil.requestLocation();
        // Runs the posted registration so the listener exists before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).simulateLocation(fix(48.85, 2.35));
        assertEquals("LBS.OnLocation: 48.85|2.35", TestSupport.awaitMessage("LBS"));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Updates have stopped, so a later fix must add nothing; the message count stays at 1.
        shadowOf(manager).simulateLocation(fix(1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void anEmptyFixIsSentInDebugToo() throws Exception {
        start(false);
        Utile.SetDebug(true);
        try {
            // The static listener is reached by reflection. A null fix still sends a message, with
            // nothing after ": ".
            Field listener = GoogleLocationUtil.class.getDeclaredField("locationListener");
            listener.setAccessible(true);
            ((LocationListener) listener.get(null)).onLocationChanged(null);
        } finally {
            Utile.SetDebug(false);
        }
        assertEquals("LBS.OnLocation: ", TestSupport.awaitMessage("LBS"));
    }
}
