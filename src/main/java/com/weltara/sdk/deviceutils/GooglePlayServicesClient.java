package com.weltara.sdk.deviceutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id straight from Play services' advertising id service, without its
 * library. It blocks, so it must not run on the main thread.
 */
public class GooglePlayServicesClient {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class GooglePlayServicesInfo {
        private final String mGpsAdid;
        private final Boolean mTrackingEnabled;

        GooglePlayServicesInfo(String gpsAdid, Boolean trackingEnabled) {
            mGpsAdid = gpsAdid;
            mTrackingEnabled = trackingEnabled;
        }

        public String getGpsAdid() {
            return mGpsAdid;
        }

        public Boolean isTrackingEnabled() {
            return mTrackingEnabled;
        }
    }

    /**
     * Throws when the service can't be bound or does not answer within 2 s.
     */
    public static GooglePlayServicesInfo getGooglePlayServicesInfo(Context context) throws Exception {
        // With capacity 1 only the first binder is kept; offer drops later ones instead of
        // blocking the connection callback.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // False means the service could not be found or bound, and no connection is left to
        // unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not found");
        }
        try {
            // onServiceConnected runs on the main thread, so waiting here from that thread always
            // times out after 2 s.
            IBinder binder = binders.poll(2, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service did not connect");
            }
            // Transaction 1 answers with the id, transaction 2 with the limit flag; any non-zero
            // int means tracking is limited.
            String gpsAdid = call(binder, 1, false).readString();
            boolean limitTracking = call(binder, 2, true).readInt() != 0;
            // Inverted, so a flag of 0 gives tracking enabled as true.
            return new GooglePlayServicesInfo(gpsAdid, !limitTracking);
        } finally {
            // Unbinds on every path, timeouts and failed calls included.
            context.unbindService(connection);
        }
    }

    /** Calls the service; the second call takes the "paid" flag (true) as its argument. */
    private static Parcel call(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (withFlag) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        // Rethrows an exception the service wrote into the reply, before any value is read from
        // it.
        reply.readException();
        data.recycle();
        // The caller reads its value from this parcel.
        return reply;
    }
}
