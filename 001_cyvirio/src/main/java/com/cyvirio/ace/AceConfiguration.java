/*
 * Holds the SDK settings copied from a builder (application, key, debug flag, privacy-policy flag,
 * gather flag and platform) and serializes them to JSON for display. Values are filled only when
 * the builder is an AceConfigurationBuilderForOne, whose build() calls the constructor. apply then
 * stores the values and warns when the key is empty. The nested builder fixes platform at 0, which
 * ACSDK.configureWithCallback requires, and adds the privacy-policy flag the base builder lacks.
 */
package com.cyvirio.ace;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.AceLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceConfiguration {
    public static final String TAG = "AceConfiguration"; // NON-NLS
    public Application application;
    /**
     * Defaults to 0, the only platform value ACSDK accepts.
     */
    public int platform = 0;
    public String key;
    public boolean debug;
    public boolean enablePrivacyPolicy;
    public boolean gather;

    /**
     * コンストラクタ
     */
    public AceConfiguration(@NonNull final AceConfigurationBuilder builder) {
        // Any other builder subclass leaves every field at its default: application and key null,
        // the three flags false, platform 0.
        if (builder instanceof AceConfigurationBuilderForOne) {
            final AceConfigurationBuilderForOne builderForOne = (AceConfigurationBuilderForOne) builder;
            // The values are copied into this object's own fields, so later changes to the builder
            // do not affect an already built configuration.
            this.apply(builder.application, builderForOne.getKey(), AceConfigurationBuilderForOne.readEnablePrivacyPolicy(builderForOne),
                    builderForOne.getDebug(), builderForOne.getGather(), builderForOne.platform);
        }
    }

    @NonNull
    public Application getApplication() {
        return this.application;
    }

    public int getPlatform() {
        return this.platform;
    }

    public boolean getDebug() {
        return this.debug;
    }

    public boolean getEnablePrivacyPolicy() {
        return this.enablePrivacyPolicy;
    }

    public boolean getGather() {
        return this.gather;
    }

    @NonNull
    public String getKey() {
        return this.key;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject ret = new JSONObject();
        // The privacy-policy flag is written only for platform 0; key, debug and gather are always
        // written.
        if (this.getPlatform() == 0) {
            ret.put("enablePrivacyPolicy", this.getEnablePrivacyPolicy());
        }
        // With Android's org.json, putting a null value removes the name, so a null key is simply
        // absent from the JSON.
        ret.put("key", this.getKey());
        ret.put("debug", this.getDebug());
        ret.put("gather", this.getGather());
        return ret;
    }

    @Override
    @NonNull
    public String toString() {
        String ret;
        try {
            // Renders the JSON with two-space indentation, and falls back to Object.toString if
            // building it fails.
            ret = toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = super.toString();
        }
        return ret;
    }

    public final void apply(@NonNull final Application application, @Nullable final String key, final boolean enablePrivacyPolicy,
                       final boolean debug, final boolean gather, final int platform) {
        this.application = application;
        this.key = key;
        this.enablePrivacyPolicy = enablePrivacyPolicy;
        this.debug = debug;
        this.gather = gather;
        this.platform = platform;

        // An empty or null key only logs a warning; the configuration is still stored and usable.
        if (TextUtils.isEmpty(key)) {
            AceLogger.warn(TAG, "not found CyviRio key.");
        }
    }

    public static class AceConfigurationBuilderForOne extends AceConfigurationBuilder {
        public boolean enablePrivacyPolicy;

        /**
         * debug and gather keep the base class's true defaults, and key stays null until setKey is
         * called.
         */
        public AceConfigurationBuilderForOne(@NonNull Application application) {
            this.application = application;
            this.platform = 0;
            this.enablePrivacyPolicy = false;
        }

        /**
         * Static accessor the AceConfiguration constructor uses to read the privacy-policy flag.
         */
        public static boolean readEnablePrivacyPolicy(AceConfigurationBuilderForOne builder) {
            return builder.enablePrivacyPolicy;
        }

        /**
         * The setters below return the builder so calls can be chained before build().
         */
        public AceConfigurationBuilderForOne setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean getEnablePrivacyPolicy() {
            return this.enablePrivacyPolicy;
        }

        public AceConfigurationBuilderForOne setEnablePrivacyPolicy(boolean enablePrivacyPolicy) {
            this.enablePrivacyPolicy = enablePrivacyPolicy;
            return this;
        }

        public AceConfigurationBuilderForOne setGather(boolean gather) {
            this.gather = gather;
            return this;
        }

        public AceConfigurationBuilderForOne setKey(@NonNull String key) {
            this.key = key;
            return this;
        }

        @Override
        public AceConfiguration build() {
            return new AceConfiguration(this);
        }
    }
}
