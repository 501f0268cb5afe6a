package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;

import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;

/**
 * Interface for TypeBuilder {@link ACEPublicStaticConfig.ACEParamsType}.
 */
public interface IACParamsTypeBuilder {

    /**
     * Get the type.
     *
     * @return The {@link ACEPublicStaticConfig.ACEParamsType}
     */
    @NonNull
    ACEPublicStaticConfig.ACEParamsType getType();
}
