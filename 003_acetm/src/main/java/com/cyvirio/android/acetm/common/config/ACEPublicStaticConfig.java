/*
 * Shared constants and small enums for the SDK's public surface. The callback keys name the JSON
 * fields that tasks and AceSdk put into the objects they hand to callbacks: "cause" for failure
 * reasons and "result" for the outcome of initialization. The gender and marital-status enums pair
 * a lowercase label with an integer code, and toString renders both as a JSON object.
 */
package com.cyvirio.android.acetm.common.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

final public class  ACEPublicStaticConfig {
    public static final String INTERFACE_NAME = "_AceTM";
    public static final String INTERFACE_ACSDK_NAME = "ace_and_interface";

    // SDK Configure Flags -------------------------------
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigFlags {
        /**
         * The two int values live in a source-retained annotation type, so they can be used as
         * plain int constants. The annotation itself is dropped at compile time.
         */
        int FLAG_OFF = 0;
        int FLAG_ON = 1;
    }

    public static final String ACEConstantCallbackEnumKeyForACEofAPI_GET_URL_STRING = "get_url_string";
    public static final String ACEConstantCallbackEnumKeyForACEofAPI_Failed_Message = "message";



    /**
     * The cause key is written by AceEventTask, KeywordTask and AceSdk on failure; AceSdk writes
     * the result key with "done" or "failed".
     */
    public static final String ACEConstantCallbackKey_Failed_Cause = "cause";
    public static final String ACEConstantCallbackKey_Result = "result";
    public static final String ACEConstantCallbackKey_Data = "data";


    /**
     * getName returns the stored label, not the constant's name(): Man.getName() is "man", while
     * Man.name() is "Man". Unknown carries an empty label and the code 0.
     */
    public static enum ACEGender {
        Unknown("", 0),
        Man("man", 1),
        Woman("woman", 2);

        private String name;
        private Integer value;

        ACEGender(String name, Integer value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public Integer getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", getName());
                obj.put("value", getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    /**
     * Same shape as ACEGender: Unknown is "" and 0, Married is "married" and 1, and Single is
     * "single" and 2.
     */
    public static enum ACEMaritalStatus {
        Unknown("", 0),
        Married("married", 1),
        Single("single", 2);

        private String name;
        private Integer value;

        ACEMaritalStatus(String name, Integer value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public Integer getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", getName());
                obj.put("value", getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    /**
     * Plain constants with no attached data; None is the entry that names no parameter type.
     */
    public static enum ACEParamsType {
        AddInCart,
        DeleteInCart,
        TrackLinkEvent,
        TrackTelEvent,
        TrackEvent,
        AppearProduct,
        Buy,
        Leave,
        Login,
        Join,
        Search,
        None
    }
}
