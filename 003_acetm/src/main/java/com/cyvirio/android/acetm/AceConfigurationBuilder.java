/*
 * Holds the state shared by both configuration builders, which AceConfiguration's constructor
 * reads directly. The base constructor only sets debug and gather to true. Each subclass
 * constructor must set application, activities and platform, and each subclass exposes typed
 * fluent setters that call the protected apply methods.
 */
package com.cyvirio.android.acetm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

public abstract class AceConfigurationBuilder {

    protected boolean debug;
    protected boolean gather;
    @Nullable
    protected String key;
    @NonNull
    protected HashSet<String> activities;
    @NonNull
    protected Application application;

    protected AceConfigurationBuilder() {
        debug = true;
        gather = true;
    }

    public boolean getDebug() {
        return debug;
    }

    protected void applyDebug(boolean debug) {
        this.debug = debug;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    protected void applyKey(@Nullable String key) {
        this.key = key;
    }

    public boolean getGather() {
        return gather;
    }

    protected void applyGather(boolean gather) {
        this.gather = gather;
    }

    protected int platform;

    /**
     * Package-private, so outside callers build through the public overrides in the subclasses.
     */
    @NonNull
    abstract AceConfiguration build();
}
