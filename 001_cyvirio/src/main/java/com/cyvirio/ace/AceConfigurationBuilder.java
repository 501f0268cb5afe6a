/*
 * Base for configuration builders, holding the application, key, platform and the debug and gather
 * flags, both of which start as true. Subclasses set the application and platform and implement
 * build(). The setters here return nothing, unlike the chainable ones in
 * AceConfigurationBuilderForOne.
 */
package com.cyvirio.ace;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

public abstract class AceConfigurationBuilder {
    @NonNull
    public Application application;
    public boolean debug = true;
    public boolean gather = true;
    @NonNull
    public HashSet<String> featureSet;
    @Nullable
    public String key;
    public int platform;

    public boolean getDebug() {
        return this.debug;
    }

    public void setDebugEnabled(boolean debug) {
        this.debug = debug;
    }

    @Nullable
    public String getKey() {
        return this.key;
    }

    public void updateKey(@Nullable String key) {
        this.key = key;
    }

    public boolean getGather() {
        return this.gather;
    }

    public void updateGather(boolean gather) {
        this.gather = gather;
    }

    public abstract AceConfiguration build();
}
