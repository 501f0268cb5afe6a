/*
 * Configures one of three SDK front ends when the activity is created, then sends a home, a search
 * and a phone-call event through that same front end. The intent extra "frontEnd" is read once and
 * decides both steps.
 */
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyvirio.android.acetm.AceTM;

/**
 * An app's part, no more: configure one front end with a key when the app starts, and send a few
 * events as the user moves on. The extra "frontEnd" picks which: "ace" (com.cyvirio.ace.ACSDK),
 * "acsdk" (com.cyvirio.android.acetm.ACSDK) or "acetm" (com.cyvirio.android.acetm.AceTM).
 */
public class ExampleActivity extends Activity {
    /**
     * Set in onCreate and read again by sendEvents, so sendEvents only reaches the configured
     * front end after onCreate has run.
     */
    private String frontEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frontEnd = getIntent().getStringExtra("frontEnd");
        // Concatenating a missing extra gives "AKnull"; "ace" gives "AKace".
        String key = "AK" + frontEnd; // the app's site key; com.cyvirio.ace takes only keys starting "AK"
        // Calling equals on the literal keeps a missing extra from throwing.
        if ("ace".equals(frontEnd)) {
            com.cyvirio.ace.ACSDK.configure(
                    new com.cyvirio.ace.AceConfiguration.AceConfigurationBuilderForOne(getApplication()).setKey(key).build());
        } else if ("acsdk".equals(frontEnd)) {
            com.cyvirio.android.acetm.ACSDK.configure(
                    new com.cyvirio.android.acetm.AceConfiguration.AceConfigurationBuilderForOne(getApplication()).setKey(key).build());
        } else {
            // Any other value, a missing extra included, lands here and uses the Plus builder,
            // while the two branches above use the One builder.
            AceTM.configure(
                    new com.cyvirio.android.acetm.AceConfiguration.AceConfigurationBuilderForPlus(getApplication()).setKey(key).build());
        }
    }

    /** The user opens Home, searches for shoes and taps the phone number. */
    public void sendEvents() {
        // These branches mirror onCreate, so each event goes to the front end that was configured.
        if ("ace".equals(frontEnd)) {
            // The "ace" and "acsdk" front ends take parameter objects whose values come from
            // anonymous getters.
            com.cyvirio.ace.ACSDK.send(new com.cyvirio.ace.acone.parameter.IACParamsTrackEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Home"; }
            });
            com.cyvirio.ace.ACSDK.send(new com.cyvirio.ace.acone.parameter.IACParamsSearchEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Search"; }
                public String getKeyword() { return "shoes"; }
            });
            com.cyvirio.ace.ACSDK.send(new com.cyvirio.ace.acone.parameter.IACParamsTrackTelEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Call"; }
                public String getTel() { return "0101234"; }
                // Only the "ace" phone-call event supplies a member id.
                public String getMemberID() { return "m1"; }
            });
        } else if ("acsdk".equals(frontEnd)) {
            com.cyvirio.android.acetm.ACSDK.send(new com.cyvirio.android.acetm.acone.parameter.IACParamsTrackEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Home"; }
            });
            com.cyvirio.android.acetm.ACSDK.send(new com.cyvirio.android.acetm.acone.parameter.IACParamsSearchEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Search"; }
                public String getKeyword() { return "shoes"; }
            });
            com.cyvirio.android.acetm.ACSDK.send(new com.cyvirio.android.acetm.acone.parameter.IACParamsTrackTelEvent() {
                public Context getContext() { return ExampleActivity.this; }
                public String getEventName() { return "Call"; }
                public String getTel() { return "0101234"; }
            });
        } else {
            // AceTM takes the activity and the values directly instead of parameter objects.
            AceTM.pv(this, "Home");
            AceTM.innerSearch(this, "Search", "shoes");
            AceTM.tel(this, "0101234");
        }
    }
}
