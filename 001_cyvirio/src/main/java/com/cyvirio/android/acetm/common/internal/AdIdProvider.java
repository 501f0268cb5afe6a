package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.lang.reflect.Method;

/**
 * Asks Google Play services' AdvertisingIdClient for the advertising id by reflection, so Play
 * services stay an optional dependency of the app.
 */
public final class AdIdProvider {

    /**
     * The id and the user's limit-ad-tracking choice, as Play services report them.
     */
    public static final class AdInfo {
        public final String adId;
        public final boolean limitAdTracking;

        AdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    /**
     * Blocks while Play services answer, so it must not run on the main thread. Throws
     * ClassNotFoundException when Play services are not in the app.
     */
    @WorkerThread
    @NonNull
    public static AdInfo getAdInfo(@NonNull Context context) throws Exception {
        Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Method getInfo = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
        Object info = getInfo.invoke(null, context);
        Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        String adId = (String) infoClass.getDeclaredMethod("getId").invoke(info);
        boolean limited = (Boolean) infoClass.getDeclaredMethod("isLimitAdTrackingEnabled").invoke(info);
        return new AdInfo(adId, limited);
    }
}
