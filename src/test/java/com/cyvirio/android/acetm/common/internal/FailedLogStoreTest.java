package com.cyvirio.android.acetm.common.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 001's failed-log file: what one write puts on external storage, the next load reads back. */
@RunWith(RobolectricTestRunner.class)
public class FailedLogStoreTest {
    @Test
    public void logWrittenWithAllFilesAccessIsReadBack() throws Exception {
        // Robolectric grants "all files access" by default, but not READ_EXTERNAL_STORAGE.
        ShadowEnvironment.addExternalDir("external");
        Context app = RuntimeEnvironment.getApplication();
        FailedLogStore.appendFailedLogs(app, new JSONArray().put(new JSONObject().put("n", 1)));
        assertEquals(1, FailedLogStore.loadFailedLogs(app).getJSONObject(0).getInt("n"));
    }

    @Test
    public void logKeptInsideWhileExternalWritesFailIsNotReadBackOverLaterLogs() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Context app = RuntimeEnvironment.getApplication();
        // a directory where the external file goes makes the external write fail
        File external = FailedLogStore.getExternalLogFile();
        external.mkdirs();
        FailedLogStore.appendFailedLogs(app, new JSONArray().put(new JSONObject().put("n", 1)));
        external.delete();
        FailedLogStore.appendFailedLogs(app, new JSONArray().put(new JSONObject().put("n", 2)));
        FailedLogStore.appendFailedLogs(app, new JSONArray().put(new JSONObject().put("n", 3)));

        assertEquals(3, FailedLogStore.loadFailedLogs(app).length());
    }
}
