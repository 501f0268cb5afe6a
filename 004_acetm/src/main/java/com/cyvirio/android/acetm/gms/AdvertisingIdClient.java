package com.cyvirio.android.acetm.gms;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * Reads the advertising id from Google Play services' AdvertisingIdClient by reflection, so that
 * Play services stays optional. Without it getAdvertisingIdInfo throws.
 */
public final class AdvertisingIdClient {

    private static final String GMS_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private AdvertisingIdClient() {
    }

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocking, so not on the main thread.
     */
    @WorkerThread
    public static AdInfo getAdvertisingIdInfo(@NonNull Context context) throws Exception {
        Object info = Class.forName(GMS_CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        Class<?> infoClass = Class.forName(GMS_CLIENT + "$Info");
        return new AdInfo((String) infoClass.getMethod("getId").invoke(info),
                (Boolean) infoClass.getMethod("isLimitAdTrackingEnabled").invoke(info));
    }
}
