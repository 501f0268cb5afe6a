package com.cyvirio.android.acetm;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Both methods may receive null; implementations must handle it.
 */
public interface ICallbackOfACE {
    /**
     * 처리가 완료되었을 때 호출됩니다.
     *
     * @param jsonObject callback
     */
    void completed(@Nullable JSONObject jsonObject);

    /**
     * 처리가 실패했을 때 호출됩니다.
     *
     * @param jsonObject callback
     */
    void failed(@Nullable JSONObject jsonObject);
}
