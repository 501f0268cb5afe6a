/*
 * Waits up to 60 seconds for an install referrer and, when one arrives, compares it with the
 * stored token and passes its URL parameters to the session store. startWaitingForReferrer arms a
 * one-shot timeout, and receiveReferrer hands the string to processReferrer, which uses
 * storeReferrer to detect duplicates. The timeout and a processed referrer both end by cancelling
 * the wait and calling SdkControlBase.markPolicyComplete. The handler and runnable are static, so
 * at most one wait is pending at a time.
 */
package com.cyvirio.android.acetm.common.internal;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Manager for Install Referrer.
 */
public final class InstallReferrerHelper
{
    private static final String TAG = "x";
    // ----------------------------------------------- Variable Instance -------------------------------------------- //
    /**
     * Handler 객체
     */
    private static Handler    handler;
    /**
     * Handler에서 실행될 Runnable 객체
     */
    private static Runnable   waitRunnable;


    // ----------------------------------------------- Public Method ------------------------------------------------ //
    /**
     * Referrer를 기다리기 시작한다. 60초 이내에 Referrer를 수신하지 못하면 {@link #stopWaitingForReferrer()}을 호출한다.
     */
    public static void startWaitingForReferrer()
    {
        // Cancels any earlier wait first, so calling this twice leaves one pending timer, not two.
        stopWaitingForReferrer();

        if (!SdkControlBase.isInstallReferrerHandled()) {
            // 대기시간(60초) 설정
            waitRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    LocalLogger.info(TAG, "Start wait install referrer.");
                    // Runs when 60 seconds pass without a processed referrer; it clears the static
                    // fields before marking the policy complete.
                    InstallReferrerHelper.stopWaitingForReferrer();
                    SdkControlBase.markPolicyComplete();
                }
            };

            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a thread that has one, and the runnable later runs there. The delay is 1 * 60
            // * 1000 = 60000 ms.
            handler = new Handler();
            handler.postDelayed(waitRunnable, 1 * 60 * 1000);
        }
    }

    /**
     * Referrer 수신을 중지한다.
     */
    private static void stopWaitingForReferrer()
    {
        // A null handler means no wait is active, and the call then does nothing.
        if (handler != null) {
            LocalLogger.info(TAG, "End wait install referrer.");

            if (null != waitRunnable) {
                handler.removeCallbacks(waitRunnable);
                waitRunnable = null;
            }
            handler = null;
        }
    }

    
    /**
     * 얻어온 referrer를 처리한다.
     *
     * @param strReferrer referrer
     */
    private static void processReferrer(@Nullable String strReferrer, Boolean isNeedDecoding)
    {
        // Empty input returns without cancelling the wait, so the pending timeout still fires and
        // marks the policy complete later; a failed decode below behaves the same way.
        if (TextUtils.isEmpty(strReferrer)) {
            LocalLogger.debug(TAG, "referrer is null.");
            return;
        }

        // receiveReferrer passes false, so its string is used as given; with decoding, "a%3Db"
        // would become "a=b".
        if (isNeedDecoding) {
            try {
                // UTF-8 형태로 인코딩된 install referrer 데이터를 디코딩한다.
                strReferrer = URLDecoder.decode(strReferrer, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
                final ErrorReport errorReport = new ErrorReport(exception, "failed decoding 'referrer'.");
                Logger.error(TAG, errorReport.toString());
                return;
            }
        }

        if (TextUtils.isEmpty(strReferrer)) {
            LocalLogger.debug(TAG, "result is null or empty at decoding 'referrer'.");
            return;
        }

        LocalLogger.debug(TAG, "resultDecode: " + strReferrer);
        
        // referrer 중복체크 후 처리
        boolean _isDuplicateInstallReferrer = storeReferrer(strReferrer);

        LocalLogger.debug(TAG, "_isDuplicateInstallReferrer: " + _isDuplicateInstallReferrer);

        // The parsed URL parameters go to the storage only when the referrer is new or has
        // changed.
        if (!_isDuplicateInstallReferrer) {
            final AppSessionStore storage = AceSdk.getStorage();
            if (null != storage) {
                storage.setHeaders(DeviceInfo.parseUrlParams(strReferrer));
            }
        }
        else {
            LocalLogger.debug(TAG, "referrer 를 업데이트하지 않습니다..");
        }

        // 처리 후 예약해 둔 대기 처리를 제거한다.
        stopWaitingForReferrer();

        // Reached for new and duplicate referrers alike, so a duplicate still ends the wait.
        SdkControlBase.markPolicyComplete();
    }
    
    /**
     * 신규 referrer를 저장한다.
     *
     * @param strReferrer 얻어온 referrer
     * @return 기존에 저장된 referrer와 동일하거나 저장하지 못하면 true, 그렇지 않으면 false
     */
    private static boolean storeReferrer(@Nullable String strReferrer)
    {
        // Returns false only after writing the referrer as the token, either as the first value or
        // in place of a different one; every other path returns true.
        if (TextUtils.isEmpty(strReferrer)) {
            return true;
        }
        final AppSessionStore storage = AceSdk.getStorage();
        if (null != storage) {
            String storedReferrer = storage.getToken();
            boolean isNew = StringUtils.isEmpty(storedReferrer);

            if (isNew) {
                try {
                    LocalLogger.debug(TAG, "referrer: >>" + strReferrer + "<< 로 첫 저장 합니다.");
                    storage.setToken(strReferrer);
                    return false;
                } catch (Exception exception) {
                    final ErrorReport errorReport = new ErrorReport(exception, "setInstallReferrer() 과정에 Exception 예외 발생");
                    Logger.error(TAG, errorReport.toString());
                    return true;
                }
            }
            else {
                // Case is ignored: with "utm_source=A" stored, an incoming "UTM_SOURCE=a" counts
                // as a duplicate and returns true without writing.
                if (!storedReferrer.equalsIgnoreCase(strReferrer)) {
                    try {
                        LocalLogger.debug(TAG, "referrer: >>" + strReferrer + "<< 로 업데이트 합니다.");
                        storage.setToken(strReferrer);
                        return false;
                    } catch (Exception exception) {
                        final ErrorReport errorReport = new ErrorReport(exception, "setInstallReferrer() 과정에 Exception 예외 발생");
                        Logger.error(TAG, errorReport.toString());
                        return true;
                    }
                }
            }
        }

        return true;
    }

    
    /**
     * 전달받은 referrer를 처리한다.
     */
    public static void receiveReferrer(@Nullable String referrer)
    {
        // 추가로 decoding 하지 않고 referrer 처리
        processReferrer(referrer, false);
    }
}
