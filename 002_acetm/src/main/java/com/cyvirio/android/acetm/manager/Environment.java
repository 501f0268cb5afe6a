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
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.policy.AcePolicy;
import com.cyvirio.android.acetm.policy.NotFoundGoogleServiceException;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 사용자 및 디바이스 환경과 관련된 값들을 셰어드에 저장하고 불러온다.\n
 * 1. 사용자 나이,성별\n
 * 2. 그룹1~5\n
 * 3. 버전코드([Environment#updateAvc(Context)] 호출 시 Avc값 증가)\n
 * 4. 디바이스 및 캐리어 등 사용자의 환경과 관련 된 값들 (디바이스 고유값을 SHA 로 단방향 암호화 사용) \n
 * 5. AdId\n
 * 6. 성인 컨텐츠 사용여부\n
 */
public class Environment {

    /** 버전 코드를 셰어드에 저장하는 키 값 */
    public static final String FLAG_KEY_AVC = "_AceTM.Avc";
    /** 클라이언트 ID */
    public static final String FLAG_KEY_CID = "_AceTM.Cid";
    /** 로그인 UID */
    public static final String FLAG_KEY_UID = "_AceTM.Uid";
    /** 마지막 접속 시간 */
    public static final String FLAG_KEY_AET = "_AceTM.Aet";
    /** 처음 구매시간 */
    public static final String FLAG_KEY_OVT = "_AceTM.Ovt";
    /** 디바이스 ID (Advertising) */
    public static final String FLAG_KEY_ADID = "_AceTM.ADID";
    /** 디바이스 ID (Non Advertising) */
    public static final String FLAG_KEY_DID = "_AceTM.DID";
    /** 성인 컨텐츠 사용여부 */
    public static final String FLAG_KEY_DSC = "_AceTM.DSC";
    /** MeTa */
    public static final String FLAG_KEY_MT = "_AceTM.Mt";
    /** Age */
    public static final String FLAG_KEY_AGE = "_AceTM.Age";
    /** Gender */
    public static final String FLAG_KEY_GD = "_AceTM.Gd";
    /** 사용자 그룹1 */
    public static final String FLAG_KEY_UD1 = "_AceTM.Ud1";
    /** 사용자 그룹2 */
    public static final String FLAG_KEY_UD2 = "_AceTM.Ud2";
    /** 사용자 그룹3 */
    public static final String FLAG_KEY_UD3 = "_AceTM.Ud3";
    /** 사용자 그룹4 */
    public static final String FLAG_KEY_UD4 = "_AceTM.Ud4";
    /** 사용자 그룹5 */
    public static final String FLAG_KEY_UD5 = "_AceTM.Ud5";
    /** AceTM-data Key */
    public static final String FLAG_KEY_APP = "CYVIRIO_SID";
    /** encrypt Key */
    public static final String FLAG_CYVIRIO_ENCRYPT_KEY = "CYVIRIO_ENCRYPT_KEY";

    /**
     * 버전 코드를 1 증가시켜 저장한다
     * @param context 액티비티 혹은 서비스
     */
    public static void updateAvc(Context context) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // The first call on a fresh store writes 1.
            int avc = mSharedPreferences.getInt(FLAG_KEY_AVC, 0);

            // 셰어드에 버전코드를 저장한다
            mSharedPreferences.edit().putInt(FLAG_KEY_AVC, ++avc).apply();
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'updateAvc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    /**
     * cid 처리.<br>
     * 저장된 cid 가 있으면 그 값을 사용하고, 정책에 cid 가 있으면 저장 후 사용한다.<br>
     * 둘 다 없으면 현재 시간, ip 주소, 난수로 cid 를 생성해 저장한다(최대 19자).
     *
     * @param context 액티비티 혹은 서비스
     * @param policy AcePolicy
     * @return cid
     */
    public static String loadCid(Context context, AcePolicy policy) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            String cid = mSharedPreferences.getString(FLAG_KEY_CID, null);
            // A stored cid always wins. The policy cid is read only while nothing is stored, and
            // once it is saved it is kept even if the policy later changes.
            if (cid != null) return cid;

            if (policy.getCpCid() != null) {
                mSharedPreferences.edit().putString(FLAG_KEY_CID, policy.getCpCid()).apply();
                return policy.getCpCid();
            }

            String timeNow = Long.toString(System.currentTimeMillis() / 1000L);
            String ipAddress = getIpAddress(context, policy);
            String[] splitAddress = ipAddress.split("\\.");
            // This needs a dotted address with at least four parts. Any other policy source IP
            // throws here, and the catch returns "" without storing a cid.
            int addAddress = Integer.parseInt(splitAddress[2]) + Integer.parseInt(splitAddress[3]);
            // The decimal sum is re-read as hexadecimal, so 1 + 100 = 101 becomes 0x101 = 257 and
            // 255 + 255 = 510 becomes 0x510 = 1296. Decimal digits are always valid hex digits, so
            // this parse cannot fail.
            addAddress = Integer.parseInt(Integer.toString(addAddress), 16);
            // The two random parts are not zero-padded, so their combined length varies from 2 to
            // 16 digits.
            String random = Integer.toString((int) (Math.random() * 100000000)) + Integer.toString((int) (Math.random() * 100000000));
            cid = timeNow + addAddress + random;
            // The seconds part is 10 digits today. A 10-digit time plus "257" plus a 16-digit
            // random part is 29 characters, cut to 19. Short random parts can leave the cid under
            // 19.
            if (cid.length() > 19) {
                cid = cid.substring(0, 19);
            }

            mSharedPreferences.edit().putString(FLAG_KEY_CID, cid).apply();

            return cid;
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'loadCid'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * 디바이스의 ip 설정값을 가져온다.
     *
     * @param context 액티비티 혹은 서비스
     * @param policy AcePolicy
     * @return ip
     */
    public static String getIpAddress(Context context, AcePolicy policy) {

        // A policy source IP is returned as given, without any format check.
        if (policy.getCpSourceIp() != null) {
            return policy.getCpSourceIp();
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Returns the first non-loopback address whose text has no ':', so IPv6
                    // addresses are skipped. A null interface list also lands in the catch.
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        if (sAddr.indexOf(':') < 0) {
                            return sAddr;
                        }
                    }
                }
            }
            return "0.0.0.0";
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'getIpAddress'! reason:" + e.getLocalizedMessage() + "###", e);
            return "0.0.0.0";
        }
    }

    /**
     * 디바이스의 id 설정값을 가져옴. android_id 가 알려진 중복값인 경우 해당 안드로이드 디바이스에 IMEI 나 MEID 등 값을 가져와서 해시함
     *
     * @param context 액티비티 혹은 서비스
     * @return id
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {

            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            String adid = mSharedPreferences.getString(FLAG_KEY_ADID, null);
            String did = mSharedPreferences.getString(FLAG_KEY_DID, null);

            // 구글플레이스토어 ID 있으면 사용
            if (adid != null) {
                // An ad ID saved by getAdid takes priority over the device-derived id, so the
                // returned id can change once getAdid succeeds.
                return adid;
            }

            // 현재 기기 구글플레이스토어 사용 여부로 가져온 ID 가 없을 경우 기존에 사용했던 ID 사용
            if (did != null) {
                return did;
            }

            // 디바이스 아이디를 생성해 해시한 후 리턴한다
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid;
            // Only this one literal android_id value switches to the telephony device ID. A null
            // android_id fails on getBytes below, and the catch returns "".
            if (!"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                // The random UUID differs on every run, but it is hashed and stored below, so it
                // is only generated once per stored did.
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }

            // The stored did is the SHA-1 hex of the UUID text, not the raw device identifier.
            did = getSha1(context, uuid.toString());

            mSharedPreferences.edit().putString(FLAG_KEY_DID, did).apply();

            return did;
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'getDeviceId'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * 매니페스트에서 appKey를 추출한다.\n
     * 설정값이 없을 경우 "" 를 리턴한다.
     *
     * @param context 액티비티 혹은 서비스
     * @return appKey
     */
    public static String getAppKey(Context context) {
        try {
            // Key 가져오기
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (null != bundle) {
                // Bundle.getInt returns the default for a string-typed value, so an SID written as
                // text is treated as unset just like 0.
                int appKey = bundle.getInt(FLAG_KEY_APP, 0);
                if (appKey != 0) {
                    return Integer.toString(appKey);
                }
            }

            AceLocalLogger.warningPrint(context, "###AndroidManifest.xml에 CYVIRIO_SID 를 설정해 주세요.###");
            return "";
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'CYVIRIO_SID'! reason:" + e.getLocalizedMessage() + "###", e);
            return "";
        }
    }

    /**
     * 매니페스트에서 텍스트형태로 설정한 암호화 키를 추출한다.<br>
     * 매니페스트 설정파일에 설정값이 없을 경우 null 을 리턴<br>
     * 매니페스트에 설정값 형태가 문자가 아닌 숫자형태로 지정되어 있으면 {@link EncryptKeyException} 을 발생시킴
     *
     * @param context 액티비티 혹은 서비스
     * @return text encrypt key
     */
    public static String getEncryptKey(Context context) {
        try {
            // Key 가져오기
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (null == bundle) return null;

            Object bundleKey = bundle.get(FLAG_CYVIRIO_ENCRYPT_KEY);
            if (bundleKey == null) return null;

            // CYVIRIO_ENCRYPT_KEY:12345678 != CYVIRIO_ENCRYPT_KEY:"12345678"
            if (bundleKey instanceof java.lang.Number) {
                throw new EncryptKeyException(bundleKey.toString());
            }
            return bundleKey.toString();
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * 버전 코드를 셰어드에서 불러온다
     * @param context 액티비티 혹은 서비스
     * @return avc
     */
    public static int loadAvc(Context context) {
        try {
            SharedPreferences mSharedPreference = EncryptSharedPreferences.getInstance(context);
            return mSharedPreference.getInt(FLAG_KEY_AVC, 0);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'loadAvc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return 0;
    }

    /**
     * 프로젝트 이름을 가져옵니다.<br>
     * 가져오기를 실패한 경우 "" 를 리턴함
     * @param context 액티비티 혹은 서비스
     * @return applicationName
     */
    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // With no label resource the non-localized label is used. If that is also null, the
            // catch returns "".
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'ApplicationName'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**  안드로이드 OS버전 */
    public static String getVersion() {
        String fullVersion = Build.VERSION.RELEASE;
        String[] splitVersion = fullVersion.split("\\.");
        String parseVersion;
        if (splitVersion.length > 1) {
            // "8.1.0" becomes "Android 8.1", and a single-part release such as "10" becomes
            // "Android 10".
            parseVersion = splitVersion[0] + "." + splitVersion[1];
        } else {
            parseVersion = splitVersion[0];
        }
        return "Android " + parseVersion;
    }

    /** 디바이스의 해상도 */
    public static String getResolution(Context context) {
        try {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The size is in dp, truncated: 1080 x 1920 px at density 2.625 gives "411*731".
            return (int) (metrics.widthPixels / metrics.density) + "*" + (int) (metrics.heightPixels / metrics.density);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'Resolution'! reason:" + e.getLocalizedMessage() + "###", e);
            return "0*0";
        }
    }

    /** 통신사 */
    public static String getNetworkProvider(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Empty when no SIM operator is available.
            return telephonyManager.getSimOperator();
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "통신사 정보를 가져올 수 없습니다.", e);
        }
        return "";
    }

    /** 프로젝트의 설정버전 */
    public static String getApplicationVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            AceLocalLogger.warningPrint(context, "앱 버젼을 가져올 수 없습니다.", e);
        }
        return "";
    }

    /** 해당 안드로이드 기기의 설정 언어 */
    public static String getLanguage(Context context) {
        try {
            return Locale.getDefault().getLanguage();
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'getLanguage'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * sha1 형태로 해시암호화 한다<br>
     * 예) getSha1(context, "string")
     *
     * @param context 액티비티 혹은 서비스
     * @param text 변환하기를 원하는 문자
     * @return sha1
     */
    public static String getSha1(Context context, String text) {
        try {

            if(text == null || text.equals("")) {
                return "";
            }

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on devices with another default.
            messageDigest.update(text.getBytes());

            byte[] byteData = messageDigest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g.
                // byte 0x0a becomes "10a" and then "0a". The result is always 40 lowercase hex
                // characters.
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'sha1'! reason:" + e.getLocalizedMessage() + "###", e);
            return "";
        }
    }

    /**
     * 유저의 아이디를 저장한다.
     *
     * @param context 액티비티 혹은 서비스
     * @param uid 유저아이디
     */
    public static void saveUid(Context context, String uid) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            mSharedPreferences.edit().putString(FLAG_KEY_UID, uid).apply();
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'saveUid'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    /**
     * 로그인한 유저 아이디를 가져온다<br>
     * 유저아이디를 'saveUid'로 설정하지 않았을경우 null 을 리턴하고, 오류 시 "" 를 리턴한다
     *
     * @param context 액티비티 혹은 서비스
     * @return 유저아이디
     */
    public static String loadUid(Context context) {
        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            // Returns null when no uid was ever saved and "" on error, so callers must handle
            // both.
            return mSharedPreferences.getString(FLAG_KEY_UID, null);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'loadUid'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * 성인컨텐츠 여부를 설정한다.<br>
     *
     * @param context 액티비티 혹은 서비스
     * @param dsc 성인컨텐츠 여부 값
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveDsc(Context context, String dsc) {
        try {
            // commit() writes synchronously, unlike the apply() calls elsewhere, so the value is
            // on disk when this returns but the caller's thread blocks.
            EncryptSharedPreferences.getInstance(context).edit().putString(FLAG_KEY_DSC, dsc).commit();
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'saveDsc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    /**
     * 설정해놓은 성인컨텐츠 여부 값을 가져온다. "" 가 기본값이다
     *
     * @param context 액티비티 혹은 서비스
     * @return 성인컨텐츠 여부 값
     */
    public static String loadDsc(Context context) {
        try {
            // Returns "" both when nothing was saved and on error.
            return EncryptSharedPreferences.getInstance(context).getString(FLAG_KEY_DSC, "");
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'loadDsc'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /** 현재 시간(초)을 Ovt 로 저장하고 그 값을 리턴한다. */
    public static long saveOvtNow(Context context) {
        // Seconds since the epoch. No catch here, so a preferences failure propagates to the
        // caller.
        long now = System.currentTimeMillis() / 1000L;

        SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
        mSharedPreferences.edit().putLong(FLAG_KEY_OVT, now).apply();

        return now;
    }

    /** firstBuyTime 이 있다면 리턴. 없다면 0L 리턴*/
    public static long loadOvt(Context context) {

        long firstBuyTime = 0L;

        try {
            SharedPreferences mSharedPreferences = EncryptSharedPreferences.getInstance(context);
            firstBuyTime = mSharedPreferences.getLong(FLAG_KEY_OVT, 0L);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not 'getFirstBuyTime'! reason:" + e.getLocalizedMessage() + "###", e);
        }

        return firstBuyTime;
    }

    /**
     * 사용자 나이, 성별, 그룹1~5 를 저장한다
     *
     * @param context 액티비티 혹은 서비스
     * @param age 나이 (4 를 더해서 저장)
     * @param gender 성별
     * @param ud1 사용자 그룹1
     * @param ud2 사용자 그룹2
     * @param ud3 사용자 그룹3
     * @param ud4 사용자 그룹4
     * @param ud5 사용자 그룹5
     */
    public static void saveUserInfo(Context context, int age, AceTM.Gender gender, int ud1, int ud2, int ud3, int ud4, int ud5) {
        int _gender;
        // Genders are matched by toString, and a null gender throws here because this method has
        // no catch.
        if(gender.toString().equals(AceTM.Gender.MAN.toString())) {
            _gender = 5; // MAN
        } else if (gender.toString().equals(AceTM.Gender.WOMAN.toString())) {
            _gender = 6; // WOMAN
        } else {
            _gender = 0; // NO GENDER
        }
        SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
        // All eight values go into one editor, so they are applied together. MT is always 4, and
        // age is stored plus 4, e.g. 30 becomes 34.
        editor.putInt(FLAG_KEY_MT, 4)
                .putInt(FLAG_KEY_AGE, (age + 4))
                .putInt(FLAG_KEY_GD, _gender)
                .putInt(FLAG_KEY_UD1, ud1)
                .putInt(FLAG_KEY_UD2, ud2)
                .putInt(FLAG_KEY_UD3, ud3)
                .putInt(FLAG_KEY_UD4, ud4)
                .putInt(FLAG_KEY_UD5, ud5)
                .apply();
    }

    /**
     * Clears the stored meta, age, gender and group values, logging instead of throwing on
     * failure.
     */
    public static void resetUserInfo(Context context) {
        try {
            SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
            // This removes exactly the keys saveUserInfo writes. UID, DSC, OVT and AET are left in
            // place.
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
            AceLocalLogger.errorPrint(context, "###Can not resetUserInfo reason:" + e.getLocalizedMessage() + "###", e);
        }
    }

    /**
     * 마지막 접속시간을 저장한다
     *
     * @param context 액티비티 혹은 서비스
     * @param lastAceTime 마지막 접속시간
     */
    public static void saveAet(Context context, long lastAceTime) {
        // No catch here, so preference failures propagate, unlike the load and save methods that
        // log.
        EncryptSharedPreferences.getInstance(context).edit().putLong(FLAG_KEY_AET, lastAceTime).apply();
    }

    /**
     * 마지막 접속시간을 가져온다.
     *
     * @param context 액티비티 혹은 서비스
     * @return 마지막 접속시간, 없으면 0L
     */
    public static long loadAet(Context context) {
        return EncryptSharedPreferences.getInstance(context).getLong(FLAG_KEY_AET, 0L);
    }

    /**
     * 구글 플레이스토어에서 adid를 받아와서 셰어드에 저장한다.<br>클레스가 없는경우 'com.google.android.gms.ads.identifier.AdvertisingIdClient' 를 찾을 수 없기 때문에 ClassNotFoundException 오류가 발생할 수 있다.<br>
     * getAdvertisingIdInfo() 메소드 호출, adInfo Class 에서 getId() 값을 리플렉션으로 가져옴
     *
     * @param context 액티비티 혹은 서비스
     */
    @WorkerThread
    public static void getAdid(Context context) {
        try {
            // Reflection keeps Play services an optional dependency. getAdvertisingIdInfo blocks,
            // which is why this method is a worker-thread call.
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);
            Method getIdMethod = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info").getDeclaredMethod("getId");
            String adid = (String) getIdMethod.invoke(adInfo);

            if (adid == null || adid.equals("")) {
                // An empty or null ad ID is routed into the catch so it never overwrites a
                // previously stored ADID.
                throw new NullPointerException("adid가 null입니다.");
            }

            EncryptSharedPreferences.getInstance(context).edit().putString(FLAG_KEY_ADID, adid).apply();

            AceLocalLogger.infoPrint(context, "###Google Adid 가져오기 성공###");

        } catch (Exception e) {
            // A missing Play services library is rethrown to the caller. Every other failure,
            // including errors wrapped by the reflective invoke, is only logged.
            if (e instanceof ClassNotFoundException) {
                AceLocalLogger.warningPrint(context, "###Gradle에 google play service 를 import 해주세요.###", e);
                throw new NotFoundGoogleServiceException();
            }
            AceLocalLogger.warningPrint(context, "###Google Adid 가져오기 실패###", e);
        }
    }

    /**
     * 매개변수 문자열 길이가 128 자보다 길 경우 앞 124 자에 "..." 를 붙여 줄인다<br>
     *
     * @param rawString 원본 문자열
     * @return input 값이 128 자보다 길 경우 줄인 문자열 & input 값이 null 같은 비정상적인 값일 경우 그대로 출력
     */
    public static String reduceTextCount(String rawString) {
        if (rawString != null && rawString.length() > 128) {
            // 124 characters plus "..." gives 127 characters. A 128-character input is returned
            // unchanged.
            String result = rawString.substring(0, 124) + "...";
            AceLocalLogger.infoPrint("The number of " + result + " is too long, so it reduced to 128 characters.");
            return result;
        }
        return rawString;
    }
}
