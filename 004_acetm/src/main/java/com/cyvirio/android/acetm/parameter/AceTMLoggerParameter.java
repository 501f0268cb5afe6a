package com.cyvirio.android.acetm.parameter;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The SDK's own log line (aem SDKERR, eref = message). The send thread sends it at once, without
 * queue or retry.
 */
public class AceTMLoggerParameter extends AceParameter {

    protected AceTMLoggerParameter(@NonNull AceEventBuilder builder) {
        super(builder);
    }

    public static class SdkLoggerParameterBuilder extends AceEventBuilder {

        public SdkLoggerParameterBuilder(Context context) {
            super(context);
        }

        public SdkLoggerParameterBuilder setModeLogger(String message) {
            setAem(AEM_SDKERR).setEref(message);
            return this;
        }

        public SdkLoggerParameterBuilder setModeLogger(String message, Throwable tr) {
            return setModeLogger(message + " " + tr);
        }

        @Override
        public AceTMLoggerParameter build() {
            super.build();
            return new AceTMLoggerParameter(this);
        }
    }
}
