package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    private final static String TAG = "ddd";
    // region Public method

    @NonNull
    public static String generateRandomCode() {
        Random rand = new Random();
        // nextInt excludes the bound, so the format below always yields exactly six digits; 42
        // becomes "000042".
        int n = rand.nextInt(1000000); // Gives n such that 0 <= n < 1000000
        return String.format(Locale.getDefault(), "%06d", n);
    }

    /**
     * 앱의 업데이트 시간을 반환한다.
     */
    private static long getApkLastModified(@NonNull PackageManager manager, @NonNull String paramString) {
        // Used only by getInstallTimestamp as a fallback; returns the APK file's last-modified
        // time in milliseconds, or 1 when the file is missing or the lookup throws.
        try {
            //package manager에게 해당 패키지의 정보를 요청함
            ApplicationInfo localApplicationInfo = manager.getApplicationInfo(paramString, 0);
            //해당 패키지 정보의 기록된 경로(/data/app/...base.apk)를 가져와서 파일을 생성
            File localFile = new File(localApplicationInfo.sourceDir);
            //만일 이 파일이 존재할 경우(true), 파일을 수정한 마지막 시간(ms)을 리턴
            if(localFile.exists()){
                return localFile.lastModified();
            }

            return 1;
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e , "apkUpdateTime 실패 했습니다.").toString());
        }

        return 1;
    }

    /**
     * 입력된 json 파라미터를 get 방식의 query string 형식으로 변환한다.
     * @param paramsObj
     * @return String
     */
    @Nullable
    public static String buildQueryString(@NonNull JSONObject paramsObj) {
        Iterator<?> keys;
        String key;

        // The scheme and authority only let Uri.Builder produce a query; just the encoded query
        // part is returned.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority("www.analytics.example");

        try {
            keys = paramsObj.keys();
            // Values are read with getString, so numbers and booleans arrive as their text form;
            // on a JSONException the loop stops, but the parameters added so far are still
            // returned.
            while (keys.hasNext()) {
                key = (String) keys.next();
                builder.appendQueryParameter(key, paramsObj.getString(key));
            }
        } catch (JSONException e) {
            Logger.error(TAG, new ErrorReport(e, "convertJSONToGetURL 과정에 예외 발생").toString());
        }
        // getEncodedQuery returns null when no parameter was added, so an empty JSON object gives
        // null; otherwise keys and values are percent-encoded, e.g. {"a":"x y"} gives "a=x%20y".
        return builder.build().getEncodedQuery();
    }

    /**
     * 입력된 문자열에서 알파벳 문자열만 필터링한다.
     * @param str
     * @return String
     */
    @NonNull
    private static String filterLetters(@Nullable String str) {
        // Keeps only characters for which Character.isLetter is true, so digits, spaces and
        // symbols are dropped: "X2 Pro+" becomes "XPro".
        try {
            if (TextUtils.isEmpty(str)) {
                return "";
            }

            StringBuilder inputStrBuilder = new StringBuilder();
            for (char tmpChar : str.toCharArray()) {
                if (Character.isLetter(tmpChar)) {
                    inputStrBuilder.append(tmpChar);
                }
            }

            return inputStrBuilder.toString();
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "filterOnlyLetter 실패 했습니다.").toString());
        }

        return "";
    }

    /**
     * 광고 id를 얻어온다.
     * @param context
     * @param jsonCallback
     */
    public static void fetchAdvertisingId(@NonNull final Context context, @Nullable final JsonCallback jsonCallback) {
        // AsyncTask.execute runs the work on AsyncTask's serial background executor, so the
        // callback is called on that worker thread, and this method returns before the id is
        // known.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //ADID 정보를 가져옴.
                    AdIdProvider.AdIdInfo adIdInfo = AdIdProvider.getAdIdInfo(context);
                    JSONObject adIdJson = new JSONObject();

                    //ADID 제한 설정 확인.
                    adIdJson.put("isAdTrackingEnabled", !adIdInfo.isLimited());

                    if (!adIdInfo.isLimited()) {//ADID 제한 설정하지 않음.
                        String adid = adIdInfo.getAdId();

                        if(!TextUtils.isEmpty(adid)) {//ADID NULL이 아님.
                            if (jsonCallback != null) {
                                jsonCallback.onSuccess(adIdJson.put("adid", adid));
                            }
                        }else{//ADID NULL
                            if(jsonCallback != null){
                                jsonCallback.onSuccess(adIdJson.put("failMessage", "_adid is null or empty"));
                            }
                        }
                    }else{//ADID 제한 설정
                        // When the user has limited ad tracking, a fixed placeholder id is
                        // reported instead of the real one, and isAdTrackingEnabled is false.
                        if(jsonCallback != null){
                            jsonCallback.onSuccess(adIdJson.put("adid", "00000000-0000-0000-0000-000000000000"));
                        }
                    }
                } catch (Exception e){
                    Logger.error(TAG, new ErrorReport(e, "adid 를 얻는 과정에 예외 발생").toString());
                    if (jsonCallback != null) {
                        jsonCallback.failed(null);
                    }
                }
            }
        });
    }

    /**
     * 안드로이드 매니페스트에 정의된 애플리케이션의 레이블을 반환한다.
     * @param context
     * @return String
     */
    public static String getAppLabel(@NonNull Context context)  {
        String label = "";//App label

        try {
            ApplicationInfo labelApplicationInfo = context.getApplicationInfo();
            int activityLabelId = labelApplicationInfo.labelRes;

            // A labelRes of 0 means the label is a literal string rather than a resource; if that
            // literal is also null, the resulting exception is swallowed and "" is returned.
            label = (activityLabelId == 0) ?
                    labelApplicationInfo.nonLocalizedLabel.toString()
                    :
                    context.getString(activityLabelId);
        } catch (Exception ignore) { }

        return label;
    }

    /**
     * 애플리케이션의 versionName을 반환한다.
     * @param context
     * @return String
     */
    public static String getAppVersionName(@NonNull Context context){
        String versionName = "";
        try{
            // Returns "" when the package lookup fails; versionName itself may still be null if
            // the manifest sets none.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Exception ignore){ }

        return versionName;
    }

    @NonNull
    public static String getContextPath(@NonNull Context context) {
        try {
            // Drops the app's package prefix and turns the remaining dots into slashes, so with
            // package "com.app" the class "com.app.ui.MainActivity" becomes "ui/MainActivity".
            return context.getClass().getName().replace(context.getPackageName() + ".", "").replaceAll("\\.", "/");
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "context 이름을 얻지 못했습니다.").toString());
        }

        return "";
    }

    /**
     * 사용중인 단말의 모델명을 반환한다.
     * @return String
     */
    @NonNull
    public static String getDeviceName() {
            try {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // When the model already begins with the manufacturer, only the model is used;
                // otherwise the manufacturer's letters are prefixed. For example, manufacturer
                // "Maker" with model "Z 5+" gives "MakerZ5", while model "Maker X2+" gives
                // "MakerX", because filterLetters also removes digits.
                return model.startsWith(manufacturer)
                        ?
                        filterLetters(model).replace(" ", "").replace("+", "")
                        :
                        (filterLetters(manufacturer) + model).replace(" ", "").replace("+", "");
            } catch (Exception e) {
                Logger.error(TAG, new ErrorReport(e, "디바이스 이름을 얻지 못했습니다.").toString());
            }

        return "";
    }

    /**
     * 애플리케이션이 설치된 단말의 설치시간을 반환한다.
     * @param context
     * @return long
     */
    public static long getInstallTimestamp(@NonNull Context context){
        long result = 0;
        try{
            //애플리케이션이 설치된 단말의 설치시간을 가져옴
            PackageManager pm = context.getApplicationContext().getPackageManager();
            String pkgName = context.getPackageName();
            // firstInstallTime is in milliseconds since the epoch; getFirstInstallTime returns -1
            // only when the lookup throws, which is the one case that falls back to the APK file
            // time.
            result = getFirstInstallTime(pm, pkgName);
            if(result < 0){
                result = getApkLastModified(pm, pkgName);
            }
        }catch (Exception e){
            Logger.error(TAG, new ErrorReport(e, "getInstallUnixTimeStamp 실패 했습니다.").toString());
        }

        return result;
    }

    /**
     * 단말의 ipv4 주소를 반환한다.
     * @return String
     */
    @NonNull
    public static String getIpAddress(){
        // A non-empty source IP stored from a policy response takes priority over the address
        // found on the device's own interfaces.
        String localIp = ClientParams.getInstance().getSourceIp();

        if (!TextUtils.isEmpty(localIp)){
            return localIp;
        }

        try {
            localIp = NetworkUtils.getLocalIpv4Address();

            if (TextUtils.isEmpty(localIp)){
                return "0.0.0.0";
            }
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "ip 를 얻지 못했습니다.").toString());
            return "0.0.0.0";
        }

        return localIp;
    }

    /**
     * 현재 단말이 설정한 언어코드를 반환한다.
     * @return String
     */
    @NonNull
    public static String getLanguage2(){
        String lang = "";

        try {
            lang = Locale.getDefault().getLanguage();
            // An empty language code and an exception both fall back to "ko".
            if (TextUtils.isEmpty(lang)){
                return "ko";
            }
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "언어 정보를 얻지 못했습니다.").toString());
            return "ko";
        }

        return lang;
    }

    /**
     * 현재 단말의 네트워크 사업자 정보를 반환한다.
     * @param context
     * @return String
     */
    @NonNull
    public static String getSimOperator(Context context){
        try {
            //Returns the MCC+MNC (mobile country code + mobile network code) of the provider of the SIM. 5 or 6 decimal digits.
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telMgr == null){
                return "";
            }else{
                // The result is the SIM's MCC+MNC digits as TelephonyManager gives them; "" is
                // returned when the service is unavailable or throws.
                return telMgr.getSimOperator();
            }
        }catch (Exception e){
            Logger.error(TAG, new ErrorReport(e, "네트워크 사업자 정보를 얻지 못했습니다.").toString());
        }

        return "";
    }

    /**
     * 현재 단말의 OS 버전을 반환한다.
     * @return String
     */
    @NonNull
    public static String getOsVersion() {
        String osVersion = "Android";
        String tmpVal = Build.VERSION.RELEASE;

        if (tmpVal != null) {
            try {
                // Dots are removed rather than kept, e.g. release "11.0.1" gives "Android1101"; a
                // null release leaves just "Android".
                osVersion += tmpVal.trim().replaceAll("\\.", "");
            } catch (Exception e) {
                Logger.error(TAG, new ErrorReport(e, "os 정보를 얻는데 실패 했습니다.").toString());
            }
        }

        return osVersion;
    }

    /**
     * 현재 단말의 해상도 정보를 반환한다.
     * @param context
     * @return String
     */
    @NonNull
    public static String getScreenSize(Context context){
        String result = "0*0";

        try {
            //디스플레이 크기를 반환
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Pixels are divided by density to give density-independent units, truncated toward
            // zero: 1080 by 2340 pixels at density 2.625 gives "411*891".
            result = (int)(dm.widthPixels / dm.density) + "*" + (int)(dm.heightPixels / dm.density);
        }catch (Exception e){
            Logger.error(TAG, new ErrorReport(e, "해상도 정보를 얻지 못했습니다.").toString());
        }

        return result;
    }

    @NonNull
    public static String getSdkVersion() {
        // Fixed SDK version string that does not depend on the device.
        return "02.01.11";
    }

    /**
     * OS Version
     * @return String
     */
    public static String getAndroidVersionLabel() {
        String[] splits = Build.VERSION.RELEASE.split("\\.");
        // Keeps at most the first two dot-separated parts and puts a space after "Android", unlike
        // getOsVersion: "11.0.1" gives "Android 11.0" and "12" gives "Android 12".
        String releaseVersion = splits.length > 1 ? splits[0] + "." + splits[1] : splits[0];

        return "Android " + releaseVersion;
    }
    // endregion
    // region Private method
    /**
     * 애플리케이션의 최초 설치 시간을 반환한다.
     * @param packageManager
     * @param packageName
     * @return long
     */
    private static long getFirstInstallTime(@NonNull PackageManager packageManager, @NonNull String packageName) {
        try {
            // Any failure, such as an unknown package name, maps to -1, which getInstallTimestamp
            // treats as no value.
            return packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception throwable) {
            return -1;
        }
    }

    public static String truncateLongString(String url) {

        // Strings over 128 characters are cut to their first 124 plus "...", 127 characters in
        // all; shorter, empty or null input is returned unchanged.
        if (!TextUtils.isEmpty(url) && (url.length()>128)) {
            String resultUrl = url.substring(0,124) + "...";
            Logger.verbose(TAG, String.format(Locale.getDefault(), "%s 을 줄입니다.", url));
            url = resultUrl;
        }
        return url;
    }

    @Nullable
    static String appendQuery(@Nullable String source, @Nullable String appandStr) {
        String result = null;
        if (TextUtils.isEmpty(source)) {
           if (!TextUtils.isEmpty(appandStr)) {
               result = String.format(Locale.getDefault(), "?%s", appandStr.replaceFirst("^\\?", ""));
           }
            return result;
        }

        String leftSideStr = source.replaceFirst("^\\?", "");

        result = TextUtils.isEmpty(appandStr)
                ?
                String.format(Locale.getDefault(), "?%s", leftSideStr)
                :
                (!TextUtils.isEmpty(appandStr.replaceFirst("^\\?", "")))
                        ?
                        String.format(Locale.getDefault(), "?%s&%s", leftSideStr, appandStr.replaceFirst("^\\?", ""))
                        :
                        String.format(Locale.getDefault(), "?%s", leftSideStr);

        return result;
    }

    @NonNull
    public static Map<String, String> parseUrlParams(@NonNull String source) {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "getURL: %s", source));

        Uri uri = Uri.parse(String.format(Locale.getDefault(), "https://%s?%s", "www.analytics.example", source));
        // Results go into a TreeMap, so keys come back sorted; for a repeated key only its first
        // value is kept, and a missing value becomes "".
        Map<String, String> result = new TreeMap<>();

        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            result.put(key, StringUtils.isEmpty(value) ? "" : value);
        }

        return result;
    }

    @NonNull
    public static Map<String, String> parseEncodedUrlParams(@NonNull String source) {
        // Decoding happens before the split, so an encoded separator becomes a real one:
        // "a%3D1%26b%3D2" is read as the two pairs a=1 and b=2.
        return parseUrlParams(Uri.decode(source));
    }
}
