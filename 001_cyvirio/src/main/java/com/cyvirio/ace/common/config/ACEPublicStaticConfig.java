/*
 * Holds constants shared by the library: the JavaScript interface names, a set of callback key
 * strings, and three enums. ACEParamsType only names event kinds, while ACEGender and
 * ACEMaritalStatus each pair a lowercase label with an integer code and render themselves as JSON.
 * A source-only marker annotation is also declared here. Nothing in the class holds instance
 * state.
 */
package com.cyvirio.ace.common.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전역변수 설정
 */
public final class ACEPublicStaticConfig {

    /**
     * AceWebViewInterface re-exports this value as its own INTERFACE_NAME.
     */
    public final static String INTERFACE_NAME = "_AceTM";
    public final static String INTERFACE_ACSDK_NAME = "ace_and_interface";

    // ACE Callback fun
    public final static String ACEConstantCallbackKey_Success = "success";
    public final static String ACEConstantCallbackKey_Failed= "fail";
    public final static String ACEConstantCallbackKey_Result= "result";
    public final static String ACEConstantCallbackKey_Response = "response";
    public final static String ACEConstantCallbackKey_Message= "message";
    public final static String ACEConstantCallbackKey_Result_Code = "code";
    public final static String ACEConstantCallbackEnumKeyForACEofAPI_GET_URL_STRING = "get_url_string";

    /**
     * Constants carry no data of their own; they are referred to only by name.
     */
    public enum ACEParamsType{
        // 장바구니 담기
        AddInCart,
        // 장바구니 삭제
        DeleteInCart,
        // 링크 클릭
        TrackLinkEvent,
        // 전화연결
        TrackTelEvent,
        // 일반 전환 이벤트
        TrackEvent,
        // 상품 상세페이지 이동
        AppearProduct,
        // 구매 취소
        BuyCancel,
        // 구매 완료
        BuyDone,
        // 회원 탈퇴
        Leave,
        // 로그인
        Login,
        // 회원 가입
        Join,

        // 검색
        Search,
        None
    }

    /**
     * Each constant pairs a label with an integer code, for example Woman has the label "woman"
     * and the code 2.
     */
    public enum ACEGender{
        Unknown("",0),
        Man("man",1),
        Woman("woman",2);

        /**
         * This field is separate from Enum.name(): for Unknown, getName() returns "" while name()
         * returns "Unknown".
         */
        public String name;
        public Integer value;

        ACEGender(String name, Integer value){
            this.name = name;
            this.value = value;
        }

        public String getName(){
            return name;
        }

        public Integer getValue(){
            return value;
        }

        /**
         * Renders the constant as a JSON object, for example Man gives {"name":"man","value":1}
         * and Unknown gives {"name":"","value":0}.
         */
        @Override
        public String toString() {

            JSONObject _j = new JSONObject();
            try {
                _j.put("name",this.getName());
                _j.put("value",this.getValue());
            } catch (JSONException exception) {
                // On a JSONException the stack trace is printed and whatever object was built so
                // far is still returned.
                exception.printStackTrace();
            }
            return _j.toString();
        }
    }

    /**
     * Same layout as ACEGender: Married maps to "married" and 1, Single to "single" and 2, Unknown
     * to "" and 0.
     */
    public enum ACEMaritalStatus{
        Unknown("",0),
        Married("married",1),
        Single("single",2);

        public String name;
        public Integer value;

        ACEMaritalStatus(String name, Integer value){
            this.name = name;
            this.value = value;
        }

        public String getName(){
            return name;
        }

        public Integer getValue(){
            return value;
        }

        @Override
        public String toString() {

            JSONObject _j = new JSONObject();
            try {
                _j.put("name",this.getName());
                _j.put("value",this.getValue());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return _j.toString();
        }
    }

    // 이 어노테이션은 소스에서만 유지되며 컴파일 시에는 제거됩니다.
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACEConfigMarker {
        /**
         * A field in an annotation type is implicitly public static final, so level is a constant
         * and not an element that can be set where the annotation is used.
         */
        int level = 0;
    }
}
