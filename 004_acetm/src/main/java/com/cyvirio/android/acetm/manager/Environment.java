package com.cyvirio.android.acetm.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.gms.AdvertisingIdClient;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.policy.AcePolicy;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {

    // Avc 카운트
    public static final String FLAG_KEY_AVC = "_AceTM.Avc";
    // Device ID
    public static final String FLAG_KEY_CID = "_AceTM.Cid";
    public static final String FLAG_KEY_UID = "_AceTM.Uid";
    /**
     * Holds a long that saveAet writes and loadAet reads back, with 0 when it is absent.
     */
    public static final String FLAG_KEY_AET = "_AceTM.Aet";
    /**
     * Holds epoch seconds written by saveOvtNow; loadOvt returns 0 when it is absent.
     */
    public static final String FLAG_KEY_OVT = "_AceTM.Ovt";
    // 구글 광고 아이디
    public static final String FLAG_KEY_ADID = "_AceTM.ADID";
    // 디바이스 아이디
    public static final String FLAG_KEY_DID = "_AceTM.DID";
    // 디바이스 정보 문자열 (SDK Configuration)
    public static final String FLAG_KEY_DSC = "_AceTM.DSC";
    // 사용자 정보 (_Mt, _Age, _Gd로 구성됨)
    public static final String FLAG_KEY_MT = "_AceTM.Mt";
    /**
     * Stored as the given age plus 4 (see saveUserInfo).
     */
    public static final String FLAG_KEY_AGE = "_AceTM.Age";
    /**
     * Stored as 5 for MAN, 6 for WOMAN and 0 for any other gender.
     */
    public static final String FLAG_KEY_GD = "_AceTM.Gd";
    // User defined
    public static final String FLAG_KEY_UD1 = "_AceTM.Ud1";
    public static final String FLAG_KEY_UD2 = "_AceTM.Ud2";
    public static final String FLAG_KEY_UD3 = "_AceTM.Ud3";
    public static final String FLAG_KEY_UD4 = "_AceTM.Ud4";
    public static final String FLAG_KEY_UD5 = "_AceTM.Ud5";
    // Cookie
    public static final String FLAG_KEY_COOKIE = "_AceTM.Cookie";
    // SharedPreference : First Execute Flag
    public static final String FLAG_KEY_FIRST_EXEC = "_AceTM.FirstExec";
    // 매니페스트 메타데이터의 고객 아이디 키
    public static final String FLAG_KEY_APP = "CYVIRIO_SID";
    // 암호화를 위한 Key값
    public static final String FLAG_CYVIRIO_ENCRYPT_KEY = "CYVIRIO_ENCRYPT_KEY";

    /**
     * Avc 카운트를 증가 시킨다.
     */
    public static void updateAvc(Context context) {
        // Reads the count (0 when it is absent) and writes it back plus one. apply() updates the
        // in-memory value at once and persists it in the background.
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            int avc = mSharedPreferences.getInt(FLAG_KEY_AVC, 0);
            mSharedPreferences.edit().putInt(FLAG_KEY_AVC, ++avc).apply();
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'updateAvc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    /**
     * Device ID를 생성하고 2번째 실행부터는 생성된 Device ID를 가져온다.
     */
    public static String loadCid(Context context) {

        String resultCid = "";

        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // A stored value means a CID was made on an earlier run, and it is returned unchanged.
            resultCid = mSharedPreferences.getString(FLAG_KEY_CID, null);

            if (null != resultCid) {
                return resultCid;
            }

            // A CID supplied by policy is stored and used as is, with no generation step.
            String cidFromOpt = AcePolicy.getCpCid(context);

            if (null != cidFromOpt) {
                mSharedPreferences.edit().putString(FLAG_KEY_CID, cidFromOpt).apply();
                return cidFromOpt;
            }

            // CID 생성 시각 (초 단위)
            String timeNow = Long.toString(System.currentTimeMillis() / 1000);

            String ipAddress = getIpAddress(context);

            String[] ipAddressArray = ipAddress.split("\\.");

            int ip2prefix = Integer.parseInt(ipAddressArray[2]);
            int ip1prefix = Integer.parseInt(ipAddressArray[3]);
            int ipAdd = ip2prefix + ip1prefix;

            String strHex = Integer.toString(ipAdd);
            // The decimal digits are read again as hexadecimal, so 11 becomes 17. Decimal digits
            // are always valid hex, and the largest sum, 510, becomes 1296.
            ipAdd = Integer.parseInt(strHex, 16);

            // Each random part is 0 to 99999999 with no zero padding, so its length varies.
            String randomString1 = Integer.toString((int) (Math.random() * 100000000));
            String randomString2 = Integer.toString((int) (Math.random() * 100000000));

            // For example, ten digits of seconds, "17", "12345678" and "87654321" give 28
            // characters, which are then cut to 19.
            resultCid = timeNow + ipAdd + randomString1 + randomString2;

            if (resultCid.length() > 19) {
                resultCid = resultCid.substring(0, 19);
            }

            // Storing the CID makes later calls take the early return, so the value stays fixed
            // after the first success. A failure stores nothing, so the next call tries again.
            mSharedPreferences.edit().putString(FLAG_KEY_CID, resultCid).apply();
            return resultCid;
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'loadCid'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return "";
    }

    /**
     * Device Ip 주소를 가져온다.
     */
    public static String getIpAddress(Context context) {


        // A policy-supplied source IP is returned without checking its form.
        String result = AcePolicy.getCpSourceIp(context);

        if (null != result) {
            return result;
        }


        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Returns the first non-loopback IPv4 address in the enumeration order of interfaces
            // and their addresses.
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // IPv6 text always contains ':', so the absence of a colon marks an IPv4
                        // address.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception e) {

            AceLocalLogger.warningPrint(context, "###Can not get 'getIpAddress'! reason:" + e.getLocalizedMessage() + "###", e);

            return "0.0.0.0";
        }

        return "0.0.0.0";
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            String adid = mSharedPreferences.getString(FLAG_KEY_ADID, null);
            String did = mSharedPreferences.getString(FLAG_KEY_DID, null);

            // The ADID is written only by getAdvertisingId and wins over a stored DID.
            if (adid != null) {
                return adid;
            } else if (did != null) {
                return did;
            }

            UUID deviceUuid;
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Any Android ID other than this constant is hashed into a name-based UUID. A null
            // Android ID also takes this branch and throws on getBytes, and the catch turns that
            // into "".
            if (!"9774d56d682e549c".equals(androidId)) {
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                // Without a telephony device ID, a random UUID is used. It is stable only because
                // the result is stored below.
                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }

            // The result is the 40-character SHA-1 hex of the UUID's text form, stored under DID
            // for later calls.
            did = getSha1(context, deviceUuid.toString());

            mSharedPreferences.edit().putString(FLAG_KEY_DID, did).apply();
            return did;
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not get 'getDeviceId'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return "";
    }


    /**
     * 어플리케이션의 메니페스트의 메타 데이터를 가져온다.
     */
    @Deprecated
    public static String getAppKey(Context context) {

        String key = null;

        try {
            AceLocalLogger.infoPrint("### context.getPackageName() " + context.getPackageName() + " ###");
            // Reads the application's manifest meta-data, which carries CYVIRIO_SID.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            AceLocalLogger.infoPrint("### bundle " + bundle + " ###");
            if (null != bundle) {
                Object object = bundle.get(FLAG_KEY_APP);

                if (null != object) {
                    // Any value type is turned into text, so a number comes back as its decimal
                    // form.
                    key = String.valueOf(object);
                    AceLocalLogger.infoPrint("### key " + key + " ###");
                    return key;
                }
            }
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'CYVIRIO_SID'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        // Reached only when no key was found; logs two setup hints and returns null.
        AceLocalLogger.errorPrint(context, "### AndroidManifest.xml의 Application 영역에 CYVIRIO_SID를 설정해 주세요. ###\n" +
                "<meta-data android:name=\"CYVIRIO_SID\" android:value=\"고객아이디\" />");

        AceLocalLogger.errorPrint(context, "### DexGuard 사용시 아래의 rule 을 추가하셔야 합니다. ### \n" +
                "-keepresourcexmlelements manifest/application/meta-data@name=CYVIRIO_SID");

        return null;
    }

    /**
     * 암호화키를 가져옴
     */
    public static String getEncryptKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // Returns null when there is no meta-data at all, or no CYVIRIO_ENCRYPT_KEY in it.
            if (null == bundle) {
                return null;
            }

            Object object = bundle.get(FLAG_CYVIRIO_ENCRYPT_KEY);

            if (null == object) {
                return null;
            }

            // 숫자로 지정된 키는 허용하지 않는다
            if (object instanceof Number) {
                // Only NameNotFoundException is caught, so this exception goes to the caller
                // rather than turning into null.
                throw new EncryptKeyException(object.toString());
            }

            return object.toString();

        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    public static int loadAvc(Context context) {

        try {
            SharedPreferences mSharedPreference = EncryptSharedPreferences.getInstance(context);
            // Returns 0 until updateAvc has run at least once.
            return mSharedPreference.getInt(FLAG_KEY_AVC, 0);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'loadAvc'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return 0;
    }

    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is literal text in nonLocalizedLabel. If that is
            // null, the NPE is caught and "" is returned.
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'ApplicationName'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    public static String getVersion() {
        String fullVersion = Build.VERSION.RELEASE;
        // Keeps only major.minor: "8.1.0" gives "Android 8.1", and "10" gives "Android 10".
        String[] arrType = fullVersion.split("\\.");
        String parseVersion;
        if (arrType.length > 1) {
            parseVersion = arrType[0] + "." + arrType[1];
        } else {
            parseVersion = arrType[0];
        }
        String os = "Android " + parseVersion;
        return os;
    }

    public static String getResolution(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts pixels to density-independent units, with the int cast truncating. For
            // example, 1080x2340 px at density 3.0 gives "360*780".
            int width = (int) (dm.widthPixels / dm.density);
            int height = (int) (dm.heightPixels / dm.density);
            String resolution = width + "*" + height;
            return resolution;
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not get 'Resolution'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "0*0";
    }

    public static String getNetworkProvider(Context context) {
        String provider = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns whatever the telephony service reports; "" is returned only when the call
            // throws.
            provider = telManager.getSimOperator();
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "통신사 정보를 가져올 수 없습니다.", e);
        }
        return provider;
    }

    public static String getApplicationVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionName can be null when the app declares none, and that null is
            // returned as is.
            versionName = i.versionName;
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "앱 버젼을 가져올 수 없습니다.", e);
        }
        return versionName;
    }

    public static String getSdkVersion(Context context) {
        // Returns a fixed string; the context is not used.
        return "1.0.8";
    }

    public static String getLanguage(Context context) {
        try {
            Locale locale = Locale.getDefault();
            // Lowercase language code only, for example "ko", with no country part.
            String language = locale.getLanguage();
            return language;
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'getLanguage'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    public static String getSha1(Context context, String input) {
        try {
            // Null or empty input returns "" without hashing.
            if (input == null || input.equals("")) {
                return "";
            }

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes());
            byte[] byteData = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
                // gives zero padding. For example, byte 0x0A becomes 266, then "10a", then "0a",
                // so 20 bytes give 40 characters.
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'sha1'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return "";
    }

    public static void saveUid(Context context, String newUid) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            mSharedPreferences.edit().putString(FLAG_KEY_UID, newUid).apply();
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'saveUid'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    public static String loadUid(Context context) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // Returns null when no UID was ever saved, and "" only when reading fails.
            return mSharedPreferences.getString(FLAG_KEY_UID, null);
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'loadUid'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * 디바이스 정보 문자열 (SDK Configuration)
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveDsc(Context context, String strDsc) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // commit() writes synchronously and blocks until the DSC is on disk.
            mSharedPreferences.edit().putString(FLAG_KEY_DSC, strDsc).commit();
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'saveDsc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    public static String loadDsc(Context context) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // Returns "" both when nothing is stored and on failure.
            return mSharedPreferences.getString(FLAG_KEY_DSC, "");
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'loadDsc'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return "";
    }

    /**
     * 현재 시각(초)을 Ovt로 저장하고 반환한다.
     */
    public static long saveOvtNow(Context context) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // Has no try block, so a preferences failure reaches the caller.
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        mSharedPreferences.edit().putLong(FLAG_KEY_OVT, currentTimeSeconds).apply();
        return currentTimeSeconds;
    }

    public static long loadOvt(Context context) {
        long result = 0;

        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // Returns 0 when no OVT was saved.
            result = mSharedPreferences.getLong(FLAG_KEY_OVT, 0);
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not 'getFirstBuyTime'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return result;
    }

    public static void saveUserInfo(Context context, int age, AceTM.Gender gender, int ud1, int ud2, int ud3, int ud4, int ud5) {

        int mt = 4;

        int gdInt = 0;
        // Compares by toString, so a null gender throws from here to the caller. Any value other
        // than MAN or WOMAN keeps 0.
        if (gender.toString().equals(AceTM.Gender.MAN.toString())) {
            gdInt = 5;
        } else if (gender.toString().equals(AceTM.Gender.WOMAN.toString())) {
            gdInt = 6;
        }

        // Stores the age offset by 4; for example, age 30 is stored as 34.
        int ageInt = 4 + age;

        SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
        // One editor and one apply(), so all eight keys change together.
        editor.putInt(FLAG_KEY_MT, mt)
                .putInt(FLAG_KEY_AGE, ageInt)
                .putInt(FLAG_KEY_GD, gdInt)
                .putInt(FLAG_KEY_UD1, ud1)
                .putInt(FLAG_KEY_UD2, ud2)
                .putInt(FLAG_KEY_UD3, ud3)
                .putInt(FLAG_KEY_UD4, ud4)
                .putInt(FLAG_KEY_UD5, ud5)
                .apply();
    }

    public static void resetUserInfo(Context context) {
        try {
            SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
            // Removes the same eight keys saveUserInfo writes, so later reads fall back to their
            // defaults.
            editor.remove(FLAG_KEY_MT)
                    .remove(FLAG_KEY_AGE)
                    .remove(FLAG_KEY_GD)
                    .remove(FLAG_KEY_UD1)
                    .remove(FLAG_KEY_UD2)
                    .remove(FLAG_KEY_UD3)
                    .remove(FLAG_KEY_UD4)
                    .remove(FLAG_KEY_UD5)
                    .apply();
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "###Can not resetUserInfo reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    public static void saveAet(Context context, long aetNow) {
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        mSharedPreferences.edit().putLong(FLAG_KEY_AET, aetNow).apply();
    }

    public static long loadAet(Context context) {
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        // Returns 0 when saveAet has never run.
        long receiverAet = mSharedPreferences.getLong(FLAG_KEY_AET, 0);
        return receiverAet;
    }

    @WorkerThread
    public static void getAdvertisingId(@NonNull Context context) {
        try {
            // Blocking lookup, which is why the method is marked to run off the main thread.
            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            boolean isTrackEnable = !adInfo.isLimitAdTrackingEnabled(); // whether user has not opted out from ad tracking
            String strAdid = adInfo.getId();
            // The ADID is stored only when ad tracking is not limited. Otherwise any ADID stored
            // earlier stays and getDeviceId keeps returning it.
            if (isTrackEnable) {
                AceLocalLogger.infoPrint("###" + strAdid);
                SharedPreferences sp = EncryptSharedPreferences.getInstance(context);
                sp.edit().putString(FLAG_KEY_ADID, strAdid).apply();
            }
        } catch (Exception e) {
            // Uses the context-free warningPrint overload, whose body is empty, so a failure
            // leaves no log and stores nothing.
            AceLocalLogger.warningPrint("###" + e.getLocalizedMessage());
        }
    }

    public static void addCookie(@NonNull Context context, @NonNull String key, String value) {
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        // All cookies are kept as one JSON object string under a single key.
        String cookieString = mSharedPreferences.getString(FLAG_KEY_COOKIE, null);

        JSONObject jsonObject = null;
        try {
            if (null != cookieString) jsonObject = new JSONObject(cookieString);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // A missing or unparsable stored string starts an empty object, so unparsable old
            // entries are dropped on the next write.
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
        }
        try {
            // Replaces any earlier value for the key; with org.json, a null value removes the key.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // commit() makes the write synchronous before the method returns.
        mSharedPreferences.edit().putString(FLAG_KEY_COOKIE, jsonObject.toString()).commit();
    }

    public static String getCookie(Context context) {
        String cookie = "";
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        String cookieString = mSharedPreferences.getString(FLAG_KEY_COOKIE, null);
        JSONObject jsonObject = null;
        try {
            if (null != cookieString) jsonObject = new JSONObject(cookieString);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
        }
        // Builds "key=value;" pairs in key iteration order. For example, {"a":"1","b":"2"} gives
        // "a=1;b=2;", and an empty object gives "".
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                // getString turns non-string values into their text form.
                String value = jsonObject.getString(key);
                if (null != value) {
                    cookie += key + "=" + value + ";";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cookie;
    }

    public static void onFirstExecute(Context context) {
        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        // After this runs, isFirstExecute reports false.
        mSharedPreferences.edit().putBoolean(FLAG_KEY_FIRST_EXEC, false).commit();
    }

    public static boolean isFirstExecute(Context context) {
        if (context != null) {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // Defaults to true until onFirstExecute stores false; a null context gives false.
            return mSharedPreferences.getBoolean(FLAG_KEY_FIRST_EXEC, true);
        }
        return false;
    }

    public static String reduceTextCount(String origin) {
        String result = "";
        // Text over 128 characters is cut to 124 characters plus "...", 127 in all. Null and
        // shorter text are returned unchanged.
        if (origin != null && origin.length() > 128) {
            result = origin.substring(0, 124) + "...";
            AceLocalLogger.infoPrint("The number of " + result + " is too long, so it reduced to 128 characters.");
        } else {
            result = origin;
        }
        return result;
    }

    /**
     * 전달받은 가격을 문자열로 변환한다.
     * 금액이 정수인 경우 소수점을 붙이지 않는다
     */
    public static String toModifiedString(double price) {

        // A whole number prints with no decimals: 1500.0 gives "1500", and 19.99 gives "19.99".
        // Values beyond the long range saturate the cast and fail the test, so 1e20 gives
        // "1.0E20".
        if (price == (long) price) {
            return String.format("%d", (long) price);
        } else {
            return String.format("%s", price);
        }

    }

}
