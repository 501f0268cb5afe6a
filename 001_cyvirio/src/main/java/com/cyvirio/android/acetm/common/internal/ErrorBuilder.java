package com.cyvirio.android.acetm.common.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ACProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for editing JSON arrays, converting JSON to Java collections, and building the success
 * and fail payloads passed to ICallbackOfACE.
 */
public final class ErrorBuilder {

  public static final String TAG = "o";

  /**
   * 선택된 위치의 값을 삭제된 JSONArray를 반환한다.
   *
   * @param position   삭제할 위치
   * @param jsonObject 삭제할 위치의 값이 들어 있는 JSONArray
   * @return 삭제된 위치를 제외한 값이 들어 있는 JSONArray
   */
  public static JSONArray removeAt(final int position, final JSONArray jsonObject) {
    // Non-object entries are dropped first, so position indexes the filtered list, not the
    // original array.
    List<JSONObject> jsonObjectList = toJsonObjectList(jsonObject);
    // Throws IndexOutOfBoundsException when position is outside the filtered list.
    jsonObjectList.remove(position);

    JSONArray result = new JSONArray();
    for (JSONObject object : jsonObjectList) {
      result.put(object);
    }

    return result;
  }

  /**
   * 선택된 범위의 값을 삭제된 JSONArray를 반환한다. 삭제 순서는 가장 끝에서부터 삭제한다.
   *
   * @param startIndex   시작 범위
   * @param count        삭제할 갯수
   * @param jsonObject 삭제할 범위의 값이 들어 있는 JSONArray
   * @return 삭제된 위치를 제외한 값이 들어 있는 JSONArray
   * @throws IndexOutOfBoundsException 시작 범위와 삭제할 갯수가 입력한 JSONArray의 배열 값의 범위를 넘어 갔을 때 발생
   */
  @NonNull
  public static JSONArray removeRange(final int startIndex, final int count, final JSONArray jsonObject)
      throws IndexOutOfBoundsException, UnsupportedOperationException {

    List<JSONObject> jsonObjectList = toJsonObjectList(jsonObject);
    AceLogger.verbose(TAG, String.format(Locale.getDefault(), "startIndex: %d, count: %d", startIndex, count));

    // Removes from the end of the range backward so lower indices stay valid. For example,
    // startIndex 2 and count 3 removes indices 4, 3, then 2.
    for (int i = 0; i < count; i++) {
      AceLogger.verbose(TAG, String.format(Locale.getDefault(), "(count - 1) + (startIndex - i): %d", (startIndex - i) + (count - 1)));
      jsonObjectList.remove((startIndex - i) + (count - 1));
    }

    JSONArray result = new JSONArray();
    for (JSONObject object : jsonObjectList) {
      result.put(object);
    }

    return result;
  }

  public static List<JSONObject> toJsonObjectList(final JSONArray jsonObject) {
    int jsonSize = jsonObject.length();
    List<JSONObject> objectList = new ArrayList<>(jsonSize);

    for (int i = 0; i < jsonSize; i++) {
      // optJSONObject yields null for non-object entries, which are skipped, so the list can be
      // shorter than the array.
      JSONObject jsonValue = jsonObject.optJSONObject(i);
      if (jsonValue != null) {
        objectList.add(jsonValue);
      }
    }

    return objectList;
  }

  @Nullable
  public static Map<String, Object> toMap(JSONObject object) throws JSONException {
    return (Map<String, Object>) toJavaObject(object);
  }

  @Nullable
  public static List<Object> toList(JSONArray array) throws JSONException {
    return (List<Object>) toJavaObject(array);
  }

  @Nullable
  public static Object toJavaObject(Object value) throws JSONException {
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      JSONArray array = (JSONArray) value;
      for (int i = 0, size = array.length(); i < size; i++) {
        list.add(toJavaObject(array.get(i)));
      }
      return list;
    } else if (value instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      JSONObject object = (JSONObject) value;
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Object keyValue = toJavaObject(object.get(key));
        map.put(key, keyValue);
      }
      return map;
    } else if (JSONObject.NULL.equals(value)) {
      return null;
    }
    return value;
  }

  @NonNull
  public static JSONObject getJsonFromPrefs(@NonNull SharedPreferences sharedPreferences, @NonNull String key, @NonNull String defaultValue) throws JSONException {
    JSONObject result = null;
    String prefsData = sharedPreferences.getString(key, defaultValue);

    try {
      // A missing or empty stored string yields an empty JSONObject rather than null.
      if (!TextUtils.isEmpty(prefsData)) {
        result = new JSONObject(prefsData);
      }
    } catch (RuntimeException e) {
      ErrorLogger.wtf(TAG, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", key)).toString());
      return new JSONObject();
    }

    if (result == null) return new JSONObject();
    return result;
  }

  @NonNull
  public static ArrayList<ACProduct> parseProducts( @Nullable final JSONArray array ) {
    ArrayList<ACProduct> products = new ArrayList<>();
    if (array == null) return products;
    // An entry with a missing or mistyped field is skipped; the entries after it are still parsed.
    for (int i = 0; i < array.length(); i++) {
      try {
        JSONObject arrayObject = array.getJSONObject(i);

        // parse the object and create ACProduct
        String name = arrayObject.getString("name");
        String category = arrayObject.getString("category");
        String price = arrayObject.getString("price");
        int quantity = arrayObject.getInt("quantity");
        String productId = arrayObject.getString("productId");
        String optionCodeName = arrayObject.getString("optionCodeName");
        ACProduct ACproduct = new ACProduct(name, category, price,
                Integer.valueOf(quantity), productId, optionCodeName);

        products.add(ACproduct);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return products;
  }
  /**
   * SDK 사용자 이벤트 콜백으로 보내는 JSON 데이터를 생성하는 메소드
   * @param errorCode 작업 실패에 대한 에러코드
   * @param exception 예외가 발생되었다면 작업을 실행할 때 전송 받았던 예외 정보
   * @return 작업 실패 JSON data
   */
  @NonNull
  public static JSONObject createFailResponse(ErrorCodes.ErrorCode errorCode, @Nullable final Throwable exception) {
    String message = null;
    if (exception != null) {
      message = exception.getMessage();
    }
    return createFailResponseWithHash(null, errorCode, message);
  }

  @NonNull
  public static JSONObject createFailResponse(ErrorCodes.ErrorCode errorCode, @Nullable final String message) {
    return createFailResponseWithHash(null, errorCode, message);
  }

  /**
   * 작업 hash 를 알고 있는 상태에서 사용자 콜백 메소드를 실행하기 위한 함수
   * @param taskHash 설정되어있다면 해당 값을 사용하고 없다면 System.nanoTime() 값을 사용한다.
   * @param errorCode 작업 실패에 대한 에러코드
   * @param message 작업 실패에 대한 메세지
   * @return 작업 실패 JSON Data
   */
  @NonNull
  public static JSONObject createFailResponseWithHash(@Nullable String taskHash, ErrorCodes.ErrorCode errorCode, @Nullable final String message) {
    // A missing hash is replaced by the current System.nanoTime() as a string, so every fail
    // payload carries a taskHash.
    if (TextUtils.isEmpty(taskHash)) {
      taskHash = String.valueOf(System.nanoTime());
    }
    return buildFailResponse(taskHash, errorCode, message);
  }


  /**
   * 작업 실패 시 사용자 콜백으로 넘기기 위한 JSONData 생성 함수
   * @param taskHash 각 작업이 생성 될 때 부여받은 고유값. 동일한 작업끼리 비교하기 용이
   * @param errorCode 작업 실패에 대한 에러 코드
   * @param message 작업 실패에 대한 메세지
   * @return 작업 실패 JSON Data
   */
  @NonNull
  public static JSONObject buildFailResponse(@NonNull String taskHash, ErrorCodes.ErrorCode errorCode, @Nullable final String message) {
    JSONObject completeData = new JSONObject();
    try {
      completeData.put("taskHash", taskHash);
      completeData.put("code", errorCode.code);
      completeData.put("result", "fail");
      // An empty or null message is replaced by a fixed text so the field is always present.
      completeData.put("message", TextUtils.isEmpty(message) ? "Don't know to cause" : message);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return completeData;
  }


  /**
   * 사용자 콜백으로 넘기기 위한 JSONData 생성 함수, 성공 메세지 작업을 요청한 함수가 추가 응답 값을 조작하고자 할 떄 사용
   * @param taskCode 작업이 생성 될 때 부여받은 고유값. 동일한 작업끼리 비교하기 용이
   * @return 작업 성공 JSON data
   */
  @NonNull
  public static JSONObject createSuccessResponse(int taskCode) throws JSONException {
    return createResponseWithHash(taskCode, null, ErrorCodes.ErrorCode.Success, null, null);
  }

  /**
   * 작업 시 생성 된 Identification Code를 이미 가지고 있을 경우
   */
  @NonNull
  public static JSONObject createSuccessResponse(int taskCode, @Nullable String taskHash, @Nullable HttpResponse response) throws JSONException {
    JSONObject data = null;
    if (response != null) data = response.toJson();
    return createResponseWithHash(taskCode, taskHash, ErrorCodes.ErrorCode.Success, null, data);
  }

  @NonNull
  public static JSONObject createSuccessResponse(int taskCode, @Nullable String taskHash, @Nullable JSONObject data) throws JSONException {
    return createResponseWithHash(taskCode, taskHash, ErrorCodes.ErrorCode.Success, null, data);
  }

  /**
   * 사용자 콜백으로 넘기기 위한 JSONData 생성 함수, 성공 메세지 작업을 요청한 함수가 추가 응답 값을 조작하고자 할 떄 사용
   * @param taskCode 작업이 생성 될 때 부여받은 고유값. 동일한 작업끼리 비교하기 용이
   * @param message 결과나 별도의 데이터 값
   * @return 작업 성공 JSON Data
   */
  @NonNull
  public static JSONObject createSuccessResponse(int taskCode, @Nullable final String message) throws JSONException {
    return createResponseWithHash(taskCode, null, ErrorCodes.ErrorCode.Success, message, null);
  }

  /**
   * 작업에 대한 성공 및 실패 여부에 대해 작업을 요청한 함수가 추가 응답 값을 조작하고자 할 떄 사용
   * @param taskCode 작업이 생성 될 때 부여받은 고유값. 동일한 작업끼리 비교하기 용이
   * @param errorCode 작업 완료에 대한 에러 코드
   * @param message 작업 완료에 대한 메세지
   * @param data 작업 응답 값
   * @return 작업 완료 JSON Data
   */
  @NonNull
  public static JSONObject createResponse(int taskCode, ErrorCodes.ErrorCode errorCode, @Nullable String message, @Nullable JSONObject data) throws JSONException {
    return createResponseWithHash(taskCode, null, errorCode, message, data);
  }

  @NonNull
  public static JSONObject createResponseWithHash(int taskCode, @Nullable String taskHash, ErrorCodes.ErrorCode errorCode, @Nullable String message, @Nullable JSONObject data) throws JSONException {
    if (TextUtils.isEmpty(taskHash)) {
      // Same fallback as the fail path: an empty hash becomes the current System.nanoTime()
      // string.
      taskHash = String.valueOf(System.nanoTime());
    }
    return buildResponse(taskCode, taskHash, errorCode, message, data);
  }


  /**
   * 작업 성공 시 사용자 콜백으로 넘기기 위한 JSONData 생성 함수
   * @param taskCode 작업이 생성된 식별 코드
   * @param taskHash 작업 실행 후 생성된 식별 코드
   * @param errorCode 성공 또는 실패에 따른 에러 코드
   * @param message 성공 또는 실패에 따른 메세지 값
   * @param data 각 작업 별 포함해야 하는 사용자 응답 데이터. NonNull 시 별도의 데이터를 표현
   * @return 작업 완료 JSON data
   */
  @NonNull
  public static JSONObject buildResponse(int taskCode, @NonNull String taskHash, ErrorCodes.ErrorCode errorCode, @Nullable String message, @Nullable JSONObject data) throws JSONException {
    JSONObject completeData = new JSONObject();
    completeData.put("taskHash", taskHash);
    completeData.put("code", errorCode.code);
    completeData.put("result", "success");
    completeData.put("message", TextUtils.isEmpty(message) ? "done" : message);

    // "response" is added only when the SDK is initialized and data is non-null; otherwise the key
    // is absent.
    AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
    if (responseBuilder != null && data != null) {
      completeData.put("response", responseBuilder.processResponse(taskCode, data));
    }

    return completeData;
  }

}
