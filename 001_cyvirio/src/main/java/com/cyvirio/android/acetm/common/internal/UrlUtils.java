package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 내부 소스에서 공통응로 다뤄지는 유틸들을 모아놓은 클래스
 *
 */
public final class UrlUtils {
    /**
     * The system property "ace.server" (a base URL) points the SDK at another server: the URL of
     * path there, or null when the property is unset and the built-in URL applies.
     */
    @Nullable
    public static String serverUrl(@NonNull String path) {
        String server = System.getProperty("ace.server");
        // The property and path are joined as they are, with no slash added or removed, and an
        // empty property counts as unset.
        return TextUtils.isEmpty(server) ? null : server + path;
    }


    /**
     * Log tag for the logger calls in this class.
     */
    public static final String TAG = "rte";

    /**
     * 임의의 6자리 랜덤 숫자를 생성
     */
    @NonNull
    public static String randomSixDigits() {
        // nextInt(1_000_000) yields 0 to 999,999 and %06d pads with zeros, so 42 becomes "000042".
        // The digits follow the default locale's zero digit.
        int random = new Random().nextInt(1_000_000);
        return String.format(Locale.getDefault(), "%06d", random);
    }

    /**
     * apk 파일이 마지막으로 수정된 시간
     *
     * @param packageManager PackageManager
     * @param packageName    Application Package Name
     * @return millis
     */
    public static long getApkModifiedTime(@NonNull PackageManager packageManager, @NonNull String packageName) {
        // Returned unchanged, as 1, when the package lookup throws or the APK file does not exist.
        long apkUpdateTime = 1;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

            File appFile;
            if ((appFile = new File(info.sourceDir)).exists()) {
                apkUpdateTime = appFile.lastModified();
            }

        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "apkUpdateTime 실패 했습니다.").toString());
        }

        return apkUpdateTime;
    }

    /**
     * JSON 컬렉션을 쿼리 형식으로 변경
     */
    @Nullable
    public static String buildQueryString(@NonNull JSONObject data) {
        // The scheme and authority are there only so Uri.Builder will encode the parameters. Only
        // getEncodedQuery() is returned, so the host never leaves this method.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority("www.tracking.example");

        try {
            // Keys follow data.keys() order, and getString coerces numbers and booleans to text,
            // so {"a":"x y","b":1} gives a=x%20y&b=1. A JSONException stops the loop at that key
            // and keeps the parameters already appended.
            for (Iterator<String> i = data.keys(); i.hasNext(); ) {
                String key;
                builder.appendQueryParameter(key = i.next(), data.getString(key));
            }
        } catch (JSONException ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "convertJSONToGetURL 과정에 예외 발생").toString());
        }

        // getEncodedQuery() returns the encoded query. When data has no keys there is no query, so
        // this returns null.
        return builder.build().getEncodedQuery();
    }

    /**
     * 문자열에서 문자만 추출한다.
     *
     * @param em 입력 문자열
     * @return result
     */
    @NonNull
    public static String filterOnlyLetters(@Nullable String em) {
        try {
            // Null and empty input both give "".
            if (TextUtils.isEmpty(em)) {
                return "";
            }
            StringBuilder localBuilder = new StringBuilder();
            char[] arrayOfChar;
            int i = (arrayOfChar = em.toCharArray()).length;
            for (int j = 0; j < i; j++) {
                char localChar;
                // Character.isLetter keeps letters of any script and drops digits, spaces and
                // symbols, so "Galaxy S9+" becomes "GalaxyS".
                if (Character.isLetter(localChar = arrayOfChar[j])) {
                    localBuilder.append(localChar);
                }
            }

            return localBuilder.toString();
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "filterOnlyLetter 실패 했습니다.").toString());
            return "";
        }
    }

    /**
     * 광고 ID 값을 가져오는 작업
     *
     * @param context  Android Context
     * @param callback 처리 완료 되었을때 호출할 콜백
     */
    public static void fetchAdId(@NonNull final Context context, @Nullable final JsonCallback callback) {
        // AsyncTask.execute runs the lookup off the caller's thread, so the callback is invoked on
        // that background thread, not the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIdProvider.AdInfo adInfo = AdIdProvider.getAdInfo(context);

                    // isAdTrackingEnabled is the inverse of limitAdTracking. When tracking is
                    // limited, adInfo.adId is not read and the fixed id below is sent instead.
                    JSONObject result = new JSONObject().put("isAdTrackingEnabled", !adInfo.limitAdTracking);
                    if (!adInfo.limitAdTracking) {
                        String adid = adInfo.adId;
                        // An empty id is still reported through onSuccess, with failMessage in
                        // place of adid.
                        if (TextUtils.isEmpty(adid)) {
                            if (null != callback) {
                                callback.onSuccess(result.put("failMessage", "_adid is null or empty"));
                            }
                        } else if (null != callback) {
                            callback.onSuccess(result.put("adid", adid));
                        }
                    } else {
                        if (null != callback) {
                            callback.onSuccess(result.put("adid", "00000000-0000-0000-0000-000000000000"));
                        }
                    }

                } catch (Exception ex) {
                    ErrorLogger.wtf(TAG, new ErrorInfo(ex, "Occurred in adid done callback").toString());

                    if (null != callback) {
                        // Any exception lands here, including one thrown by the callback's own
                        // onSuccess, so failed(null) can follow an onSuccess call.
                        callback.failed(null);
                    }
                }
            }
        });
    }

    /**
     * 현재의 Android Application Context 정보를 통해서 앱의 레이블 명을 가져온다.
     *
     * @return application name
     */
    public static String getAppLabel(@NonNull Context context) {
        String label;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId;
            // labelRes 0 means the label is not a string resource, so nonLocalizedLabel is used.
            // If that is null too, toString throws and the catch returns "".
            if ((stringId = applicationInfo.labelRes) == 0) {
                label = applicationInfo.nonLocalizedLabel.toString();
            } else {
                label = context.getString(stringId);
            }
        } catch (Exception e) {
            return "";
        }
        return label;
    }

    /**
     * 현재의 Android Application Context 정보를 통해서 앱의 버전 명을 가져온다.
     */
    public static String getAppVersionName(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // versionName can be null and is returned as is.
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getContextPath(@NonNull Context context) {

        try {
            // Strips the package prefix and turns dots into slashes: package com.app with context
            // class com.app.ui.MainActivity gives ui/MainActivity. A class outside the package
            // keeps its full name in slash form.
            return context.getClass().getName().replace(context.getPackageName() + ".", "").replaceAll("\\.", "/");
        } catch (Exception ex) {
            AceLogger.error(TAG, new ErrorInfo(ex, "context 이름을 얻지 못 했습니다.").toString());
        }

        return "";
    }

    /**
     * 디바이스 이름을 가져온다.
     */
    @NonNull
    public static String getDeviceName() {
        try {
            // 모델명이 제조사명으로 시작하면 모델명만 사용한다.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // startsWith is case-sensitive. A model that starts with the manufacturer keeps only
            // its letters; otherwise the manufacturer's letters go before the whole model.
            if (model.startsWith(manufacturer)) {
                // For example, manufacturer Acme with model Acme X1 gives AcmeX, because
                // filterOnlyLetters drops the digit. With model X1 the result is AcmeX1, since the
                // model is not filtered in that branch.
                return filterOnlyLetters(model).replace(" ", "").replace("+", "");
            } else {
                return (filterOnlyLetters(manufacturer) + model).replace(" ", "").replace("+", "");
            }
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "디바이스 이름을 얻지 못 했습니다.").toString());
        }

        return "";
    }

    /**
     * 애플리켕션을 설치한 유닉스타입 값.
     * 없다면, apk 파일 수정 시간으로 대체된다.
     */
    public static long getInstallTimestamp(@NonNull Context context) {
        long result = 0;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();

            long installTime = getFirstInstallTime(packageManager, context.getPackageName());
            // getFirstInstallTime returns -1 when the package lookup fails, which selects the APK
            // file's modification time. 0 is returned only if this block itself throws.
            result = installTime >= 0 ? installTime : getApkModifiedTime(packageManager, context.getPackageName());
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "getInstallUnixTimeStamp 실패 했습니다.").toString());
        }

        return result;
    }

    /**
     * 단말기의 IP 주소를 가져온다.
     */
    @NonNull
    public static String getIpAddress() {
        RuntimeSettings runtimeSettings;
        String sourceIp;

        // sourceIp is read under the RuntimeSettings instance's lock, and a non-empty value set
        // there takes precedence over the network lookup.
        synchronized (runtimeSettings = RuntimeSettings.InstanceHolder.getInstance()) {
            sourceIp = runtimeSettings.sourceIp;
        }

        if (!TextUtils.isEmpty(sourceIp)) {
            return sourceIp;
        }

        try {
            String ipAddress = NetworkUtils.getLocalIpv4Address();
            if (null != ipAddress && !TextUtils.isEmpty(ipAddress)) {
                return ipAddress;
            }
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "ip 를 얻지 못 했습니다.").toString());
            return "0.0.0.0";
        }

        // Reached when the lookup gives null or empty; this is the same fallback as on an
        // exception.
        return "0.0.0.0";
    }

    /**
     * 기본 언어 설정 : 2자리
     */
    @NonNull
    public static String getLanguage2() {
        try {
            String lang = Locale.getDefault().getLanguage();
            // An undefined locale has an empty language, which falls through to "ko".
            if (null != lang && !TextUtils.isEmpty(lang)) {
                return lang;
            }
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "언어 정보를 얻지 못 했습니다.").toString());
            return "ko";
        }

        return "ko";
    }

    /**
     * 네트워크 사업자 정보
     */
    @NonNull
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager telephonyManager;
            if ((telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) == null) {
                return "";
            }

            // getSimOperator gives the MCC and MNC of the SIM and may be empty when no SIM is
            // ready.
            return telephonyManager.getSimOperator();
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "네트워크 사업자 정보를 얻지 못 했습니다.").toString());
        }
        return "";
    }

    /**
     * Android 버전명을 Android81 형태로 반환
     */
    @NonNull
    public static String getOsVersion() {
        String result = "Android";
        String version;

        if ((version = Build.VERSION.RELEASE) != null) {
            try {
                // Dots are removed from the trimmed release string, so "8.1.0" becomes
                // "Android810" and "11" becomes "Android11".
                result += version.trim().replaceAll("\\.", "");
            } catch (Exception ex) {
                ErrorLogger.wtf(TAG, new ErrorInfo(ex, "os 정보를 얻는데 실패 했습니다.").toString());
            }
        }

        return result;
    }

    /**
     * 해상도 정보
     *
     * @param context context
     * @return width*height
     */
    @NonNull
    public static String getScreenSize(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Pixels are divided by density and truncated to dp, so 1080 by 2340 at density 2.625
            // gives 411*891. The values reflect the current orientation.
            return (int) (metrics.widthPixels / metrics.density) + "*" + (int) (metrics.heightPixels / metrics.density);
        } catch (Exception ex) {
            ErrorLogger.wtf(TAG, new ErrorInfo(ex, "해상도 정보를 얻지 못 했습니다.").toString());
        }
        return "0*0";
    }

    /**
     * SDK 버전정보를 가져온다.
     *
     * @return 활성 모듈 버전
     */
    @NonNull
    public static String getLibVersion() {
        // The same version string is written in getVersionJson; keep both in step.
        return "02.06.02";
    }

    /**
     * SDK build 정보
     */
    @NonNull
    public static String getVersionInfoString() {
        return getVersionJson().toString();
    }

    /**
     * SDK build 정보
     */
    @NonNull
    public static JSONObject getVersionJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", "02.06.02");
            json.put("patch", "rev01");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static String getAndroidVersion() {
        String version;
        // Keeps at most the first two release components: "8.1.0" gives "Android 8.1" and "11"
        // gives "Android 11".
        String[] split = Build.VERSION.RELEASE.split("\\.");

        if (split.length > 1) {
            version = split[0] + "." + split[1];
        } else {
            version = split[0];
        }

        return "Android " + version;
    }

    public static long getFirstInstallTime(@NonNull PackageManager packageManager, @NonNull String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            // -1 tells getInstallTimestamp to fall back to the APK modification time.
            return -1;
        }
    }

    public static String truncateToLimit(String original) {
        // Null and empty input are returned unchanged. Input longer than 128 characters is cut to
        // 124 characters plus "...", 127 in all, so a 200-character string becomes 127.
        if (TextUtils.isEmpty(original)) {
            return original;
        } else if (original.length() <= 128) {
            return original;
        }

        String truncated = original.substring(0, 124) + "...";
        AceLogger.verbose(TAG, String.format(Locale.getDefault(), "%s 을 줄입니다.", original));
        return truncated;
    }

    /**
     * BaseURL 에 검색 문자열을 추가
     *
     * @param baseUrl   base url
     * @param searchUrl search
     * @return result
     */
    public static @Nullable
    String joinQueryString(@Nullable String baseUrl, @Nullable String searchUrl) {
        // Empty base with search a=1 gives ?a=1, and both empty gives null. Base ?x=1 with empty
        // search gives ?x=1, and base x=1 with search ?a=1 gives ?x=1&a=1. One leading ? is
        // stripped from each, and a search that is only ? counts as empty.
        if (TextUtils.isEmpty(baseUrl)) {
            if (!TextUtils.isEmpty(searchUrl)) {
                return String.format(Locale.getDefault(), "?%s", searchUrl);
            }
            return null;
        }

        String base = baseUrl.replaceFirst("^\\?", "");

        return TextUtils.isEmpty(searchUrl) ? String.format(Locale.getDefault(), "?%s", base)
                : TextUtils.isEmpty(searchUrl = searchUrl.replaceFirst("^\\?", "")) ? String.format(Locale.getDefault(), "?%s", base)
                : String.format(Locale.getDefault(), "?%s&%s", base, searchUrl);
    }

    /**
     * 쿼리의 파라미터 분해
     *
     * @param url 분해하고자 하는 URL 주소
     * @return 결과 컬렉션
     */
    @NonNull
    public static Map<String, String> parseQueryParams(@NonNull String url) {
        AceLogger.debug(TAG, String.format(Locale.getDefault(), "getURL: %s", url));

        // The input is placed after a fixed dummy host and ?, so it must be a bare query such as
        // b=2&a=1.
        Uri uri = Uri.parse(String.format(Locale.getDefault(), "https://%s?%s", "www.tracking.example", url));

        TreeMap<String, String> mapRequest = new TreeMap<>();

        // The TreeMap sorts keys, and getQueryParameter returns the first decoded value of a
        // repeated key, so b=2&a=1&a=3 gives {a=1, b=2}. Values that StringUtils.isNull flags are
        // stored as "".
        for (String key : uri.getQueryParameterNames()) {
            String value;
            mapRequest.put(key, StringUtils.isNull(value = uri.getQueryParameter(key)) ? "" : value);
        }

        return mapRequest;
    }

    @NonNull
    public static Map<String, String> parseEncodedQueryParams(@NonNull String url) {
        return parseQueryParams(StringUtils.trimToValidStart(url));
    }
}
