/*
 * Holds the SDK settings (application, service id, automatic page-view flag and a set of activity
 * names to ignore). They are built only through the nested Builder, whose build() checks for an
 * application and a non-empty service id before copying its fields into a configuration that
 * offers getters only.
 */
package com.cyvirio.android.acetm;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * CyviRio SDK 설정을 위한 configuration
 */
public class AceConfiguration {

    private String mServiceId;
    private boolean mAutoPv;
    /**
     * Holds simple class names, not full names, so activities in different packages that share a
     * simple name are treated as one.
     */
    private HashSet<String> mIgnoreCase;
    private Application mApplication;


    private AceConfiguration(@NonNull Builder builder) {

        this.mApplication = builder.mApplication;
        this.mServiceId = builder.mServiceId;
        this.mAutoPv = builder.mAutoPv;
        // The builder's set object itself is kept, so setAutoPageView calls on the same builder
        // after build() still add to this configuration's set.
        this.mIgnoreCase = builder.mIgnoreCase;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public boolean getAutoPageView() {
        return mAutoPv;
    }

    public HashSet<String> getIgnoreCase() {
        return mIgnoreCase;
    }


    public static class Builder {

        private String mServiceId;
        private boolean mAutoPv = false;
        private HashSet<String> mIgnoreCase;
        private Application mApplication;

        public Builder(@NonNull Application application) {
            this.mApplication = application;
            // Starts empty, so every built configuration returns a non-null set even if
            // setAutoPageView is never called.
            mIgnoreCase = new HashSet<>();
        }

        public Builder setServiceId(@NonNull String serviceId) {
            this.mServiceId = serviceId;
            return this;
        }

        public Builder setServiceId(@NonNull  Context context, int serviceIdUri) {
            // A null context leaves any earlier service id unchanged; an id that is not a string
            // resource makes getString throw.
            if(context != null){
                this.mServiceId = context.getResources().getString(serviceIdUri);
            }

            return this;
        }

        /**
         * autoPv is overwritten on each call, while ignored classes build up across calls; a null
         * array adds nothing.
         */
        public Builder setAutoPageView(boolean autoPv, Class<?>... ignoreActivity) {
            mAutoPv = autoPv;

            if (ignoreActivity != null) {
                for (Class c : ignoreActivity) {
                    mIgnoreCase.add(c.getSimpleName());
                }
            }

            return this;
        }

        public AceConfiguration build() {

            if (mApplication == null || !(mApplication instanceof Application)) {
                throw new RuntimeException("###AceConfiguration의 생성자에 올바른 Application 클래스를 넣어주세요.###");
            }

            // Covers both a service id never set and one set to an empty string.
            if (TextUtils.isEmpty(mServiceId)) {
                throw new RuntimeException("### 올바른 CyviRio Service Id를 넣어주세요. ###");
            }


            return new AceConfiguration(this);
        }

    }
}
