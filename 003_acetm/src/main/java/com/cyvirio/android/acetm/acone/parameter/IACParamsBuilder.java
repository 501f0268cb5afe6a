package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of every parameter interface here; implementations must always supply a non-null Context.
 */
public interface IACParamsBuilder {
    /**
     * Get the Global context.
     *
     * @return The {@link Context}
     */
    @NonNull
    Context getContext();
}
