/*
 * Supplies a non-null ACEParamsType; unlike the other contracts in this package, it does not
 * extend the Context-supplying builder.
 */
package com.cyvirio.ace.acone.parameter;

import androidx.annotation.NonNull;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

public interface IACParamsTypeBuilder {
    @NonNull
    ACEPublicStaticConfig.ACEParamsType getType();
}
