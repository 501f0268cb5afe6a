/*
 * Records an install referrer and reports it as an event when it is new or has changed.
 * processReferrer can URL-decode the value first. storeReferrerIfNew then compares it, ignoring
 * case, with the value held by AppContextHolder.getResponseBuilder() and stores it when it
 * differs. Only a newly stored referrer has its query parameters sent through sendEvent. Reaching
 * that comparison step marks policy complete in SdkState.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class AceOneInstallReferrerHandler {

    public static void handleReferrer(@Nullable String referrer) {
        processReferrer(referrer, false);
    }


    public static void processReferrer(@Nullable String referrer,
                                       final Boolean autoDecode) {


        if (TextUtils.isEmpty(referrer)) {
            AceLogger.debug(TAG, "referrer is null.");
            return;
        }// referrer is null.


        // Decoding uses UTF-8. A malformed escape such as a lone percent sign throws
        // IllegalArgumentException, which ends the call before SdkState is touched.
        if (autoDecode) {
            try {
                referrer = URLDecoder.decode(referrer, "UTF-8");

            } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
                ErrorLogger.wtf(TAG, new ErrorInfo(exception, "failed decoding 'referrer'.").toString());
                return;
            }// catch.
        }// use decode.


        if (TextUtils.isEmpty(referrer)) {
            AceLogger.debug(TAG, "result is null or empty at decoding 'referrer'.");
            return;
        }

        AceLogger.debug(TAG, "resultDecode: " + referrer);
        // referrer 데이터를 넣는다.
        final boolean duplicateReferrer = storeReferrerIfNew(referrer);
        AceLogger.debug(TAG, "_isDuplicateInstallReferrer: " + duplicateReferrer);


        if (!duplicateReferrer) {

            AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();

            //noinspection ConstantConditions
            if (responseBuilder != null) {
                // The referrer string itself is parsed as a query string, so a=1&b=2 becomes the
                // map {a=1, b=2}.
                responseBuilder.sendEvent(UrlUtils.parseQueryParams(referrer));
            }

        }
        else {
            AceLogger.debug(TAG, "Not update referrer");
        }// on condition ErrorLogger.


        // This runs for new and duplicate referrers alike, but not on the empty or decode-failure
        // returns. Once it is marked, AceApi.createTask starts enforcing the SDK-enabled flag.
        SdkState.markPolicyComplete();
    }// processReferrer

    /**
     *
     * @return 기존 referrer와 같거나 저장하지 못했으면 true
     */
    public static boolean storeReferrerIfNew(@Nullable String referrer) {
        // A return of true means do not send, so empty input and an unavailable response builder
        // are treated like duplicates.
        if (TextUtils.isEmpty(referrer)) {
            return true;
        }

        AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();

        if (responseBuilder == null) {
            return true;
        }

        // For example, with utm_source=x stored, a new UTM_SOURCE=X matches by equalsIgnoreCase,
        // so nothing is stored and true is returned. A new utm_source=y is stored instead and
        // returns false.
        final String previousReferrer = responseBuilder.getStoredValue();
        if (StringUtils.isNull(previousReferrer)) {

            try {
                final String messageFront = "referrer: >>";
                AceLogger.debug(TAG, messageFront + referrer + "<< 로 첫 저장 합니다.");
                responseBuilder.setRegistrationId(referrer);
                return false;

            } catch (Exception exception) {
                ErrorLogger.wtf(TAG, new ErrorInfo(exception,
                        "setInstallReferrer() 과정에 Exception 예외 발생").toString());
                return true;
            }// catch

        } else if (!previousReferrer.equalsIgnoreCase(referrer)) {

            try {
                final String messageFront = "Will be update referrer: >>";
                AceLogger.debug(TAG, messageFront + referrer + "<<");
                responseBuilder.setRegistrationId(referrer);
                return false;

            } catch (Exception exception) {
                ErrorLogger.wtf(TAG, new ErrorInfo(exception,
                        "setInstallReferrer() 과정에 Exception 예외 발생").toString());
                return true;
            }// catch

        }

        return true;
    }//storeReferrerIfNew


    public static final String TAG = "hmr";
}
