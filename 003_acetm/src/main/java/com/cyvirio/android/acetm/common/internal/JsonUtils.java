/*
 * Static helpers for org.json data: they remove entries from arrays of objects, convert JSON trees
 * into plain Java maps and lists, read a JSON object stored as a string in SharedPreferences, and
 * turn an array of product objects into ACProduct values. Both removal helpers first copy the
 * array into a list through toList, which keeps only object entries. Their indices therefore count
 * object entries only, and each returns a new array.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ACProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
  private static final String TAG = "p";


  /**
   * Example: for [{a}, 5, {b}, {c}], toList gives [{a}, {b}, {c}], so removeAt(1) removes {b} and
   * returns [{a}, {c}]; an index outside the filtered list throws IndexOutOfBoundsException.
   */
  public static JSONArray removeAt(final int index, final JSONArray source){
    List<JSONObject> list = toList(source);
    list.remove(index);

    JSONArray result = new JSONArray();
    for(JSONObject item : list){
      result.put(item);
    }

    return result;
  }

  /**
   * 지정된 범위의 데이터를 목록에서 제거한다.
   */
  public static @NonNull JSONArray removeRange(final int startIndex, final int count, final JSONArray source)
      throws IndexOutOfBoundsException, UnsupportedOperationException{
    // get the list data from source json object.
    List<JSONObject> list = toList(source);

    LocalLogger.verbose(TAG, String.format(Locale.getDefault(), "startIndex: %d, count: %d", startIndex, count));
    // remove the range
    for(int i = 0; i < count; i++){
      LocalLogger.verbose(TAG, String.format(Locale.getDefault(), "(count - 1) + (startIndex - i): %d", (count - 1) + (startIndex - i)));
      // Removes from the end of the range back to startIndex, so each removal leaves the indices
      // still to be removed unshifted; for startIndex 2 and count 3 the indices are 4, 3 and 2. A
      // count of 0 removes nothing.
      list.remove((count - 1) + (startIndex - i));

    }

    // return the data as json format
    JSONArray result = new JSONArray();
    for(JSONObject item : list){
      result.put(item);
    }

    return result;
  }

  /**
   * optJSONObject returns null for non-object entries and JSON nulls, so those entries are dropped
   * here.
   */
  private static List<JSONObject> toList(final JSONArray source){
    final int length = source.length();
    final List<JSONObject> result = new ArrayList<>(length);
    for(int i = 0; i < length; i++){
      final JSONObject item = source.optJSONObject(i);

      if(item != null){
        result.add(item);
      }
    }

    return result;
  }

  /**
   * A JSONObject input always comes back as a HashMap, so the cast holds; nested objects and
   * arrays become maps and lists, and a null argument returns null.
   */
  public static @Nullable Map<String, Object> toMap(final JSONObject jsonObject) throws JSONException{
    return (Map<String, Object>)convertJsonValue(jsonObject);
  }

  public static @Nullable List<Object> toJavaList(JSONArray array) throws JSONException {
    return (List<Object>)convertJsonValue(array);
  }

  private static @Nullable Object convertJsonValue(Object elem) throws JSONException {
    if (elem instanceof JSONArray) {
      ArrayList<Object> list = new ArrayList<>();
      JSONArray arr = (JSONArray) elem;
      for (int i = 0, size = arr.length(); i < size; i++) {
        Object value = convertJsonValue(arr.get(i));
        list.add(value);
      }
      return list;
    } else if (elem instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      JSONObject obj = (JSONObject) elem;
      for (Iterator iter = obj.keys(); iter.hasNext();) {
        String key = (String) iter.next();
        Object value = convertJsonValue(obj.get(key));
        map.put(key, value);
      }
      return map;
    } else {
      // Leaf values such as strings, numbers and booleans are returned unchanged; JSONObject.NULL
      // and a plain null both become null.
      return JSONObject.NULL.equals(elem) ? null : elem;
    }
  }


  /**
   * 문자열로 저장된 JSON 객체를 불러온다.
   */
  public static @NonNull JSONObject getJsonPreference(final @NonNull SharedPreferences sharedPreferences,
                                                      final @NonNull String key,
                                                      final @NonNull String defaultValue) throws JSONException{
    // An absent key yields defaultValue; an empty or null string then yields an empty object
    // without being parsed.
    final String json = sharedPreferences.getString(key, defaultValue);

    JSONObject results = null;
    try{
      if(!TextUtils.isEmpty(json)){
        results = new JSONObject(json);
      }
    } catch(RuntimeException e){
      Logger.error(TAG, new ErrorReport(e, String.format(Locale.getDefault(),
          "저장된 %s 값을 불러오는 과정에 예외 발생", key)).toString());
      return new JSONObject();
    }

    if(results == null){
      results = new JSONObject();
    }

    return results;
  }

  /**
   * JSON 배열을 ACProduct 목록으로 변환한다.
   * @param products JSON 데이터 형식으로 넘어오는 값
   */
  public static @NonNull ArrayList<ACProduct> parseProducts(final @Nullable JSONArray products){
    final ArrayList<ACProduct> result = new ArrayList<>();

    if(products == null){
      return result;
    }

    // Each element needs all six fields with compatible types. An element that is missing one of
    // them, or is not an object, is skipped after its stack trace is printed, so the result can be
    // shorter than the input.
    for(int i = 0; i < products.length(); i++){
      try{
        final JSONObject obj = products.getJSONObject(i);

        final String name = obj.getString("name");
        final String category = obj.getString("category");
        final String price = obj.getString("price");
        final int quantity = obj.getInt("quantity");
        final String productId = obj.getString("productId");
        final String optionCodeName = obj.getString("optionCodeName");

        result.add(new ACProduct(name, category, price, quantity, productId, optionCodeName));
      } catch(JSONException e){
        e.printStackTrace();
      }
    }

    return result;
  }
}
