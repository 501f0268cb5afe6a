/*
 * Root contract for parameter objects that must supply a non-null Android Context.
 */
package com.cyvirio.ace.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;

public interface IACParamsBuilder {
    @NonNull
    Context getContext();
}
