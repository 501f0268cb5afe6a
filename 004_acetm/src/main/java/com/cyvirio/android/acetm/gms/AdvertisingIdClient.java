package com.cyvirio.android.acetm.gms;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.cyvirio.android.acetm.common.internal.AdIdProvider;

/**
 * The advertising id from Google Play services, read through {@link AdIdProvider} by reflection so
 * that Play services stays optional. Without it getAdvertisingIdInfo throws.
 */
public final class AdvertisingIdClient {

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
        AdIdProvider.AdInfo info = AdIdProvider.getAdInfo(context);
        return new AdInfo(info.adId, info.limitAdTracking);
    }
}
