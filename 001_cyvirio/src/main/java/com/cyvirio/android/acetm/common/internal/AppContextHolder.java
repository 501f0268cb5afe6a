/*
 * Process-wide holder of the single SDK instance. initialize sets the logger threshold, validates
 * the key and builds an AceOneSdkConfig for platform 0. It then registers an activity lifecycle
 * tracker on the application and, once the instance's own initialize completes, starts
 * PolicyScheduler with delay 0. A repeated call or a rejected configuration reports failure
 * through the callback instead. The other accessors delegate to the stored instance and return
 * null, false or an empty string until it exists.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.AceConfiguration;
import com.cyvirio.ace.ICallbackOfACE;

public final class AppContextHolder {

  public static final String TAG = "nkl";

  public static final String CHARSET_NAME = "UTF-8";
  /**
   * 초기화된 SDK 인스턴스
   */
  public static ErrorCodes instance;

  /**
   * SDK가 사용되는 플랫폼 정보 (현재는 ACOne만 사용)
   */
  public static int platform;

  /**
   * SDK initialize
   */
  @MainThread
  public static synchronized void initialize(
          @NonNull final AceConfiguration configuration,
          @Nullable final ICallbackOfACE callback) {
    // The synchronized method plus this null check means the first successful call sets the
    // instance; later calls leave it in place and get AlreadyInitialized.
    if (instance == null) {
      // Non-debug configurations keep only ERROR and ASSERT output, so the two info lines below
      // print only in debug mode.
      if(!configuration.getDebug()){
        AceLogger.setLevel(AceLogger.ERROR);
      } else {
        AceLogger.setLevel(AceLogger.INFO);
      }
      AceLogger.info(TAG, "Sample Analytics SDK version: 02.06.02");
      AceLogger.info( TAG, "AceConfiguration information: " + configuration.toString() );

      // A valid key with a platform other than 0 leaves instance null and falls into the
      // NeedToCheckAceConfiguration branch.
      if (isConfigurationValid(configuration)) {
        platform = configuration.getPlatform();
        // Only platform 0 selects AceOneSdkConfig.
        if(platform == 0){
          instance = new AceOneSdkConfig();
        }
      }
      if (instance != null) {
        // The lifecycle tracker is registered only once the configuration is valid and an
        // instance has been created.
        AceOneActivityLifecycleTracker lifecycleTracker = new AceOneActivityLifecycleTracker( configuration.getGather());
        configuration.getApplication().registerActivityLifecycleCallbacks(lifecycleTracker);
        // Policy scheduling waits for the instance's completion callback, and the user callback is
        // handed to PolicyScheduler rather than called here on success.
        instance.initialize(configuration, new CompletionCallback() {

          @Override
          public void onComplete() {
            PolicyScheduler.startPolicy( configuration.getApplication(), 0L, callback );
          }

        });
      } else {
        AceLogger.info(TAG, "Initialization SDK failed.");
        if (callback != null) {
          callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.NeedToCheckAceConfiguration, "Please check the 'configuration'."));
        }
      }
    } else {
      AceLogger.info(TAG, "Already set to '" + getInstanceName() + "'.");
      if (callback != null) {
        callback.failed(ErrorBuilder.createFailResponse(
            ErrorCodes.ErrorCode.AlreadyInitialized,
            "Already set to '" + getInstanceName() + "'."
        ));
      }
    }
  }

  public static boolean isConfigurationValid(AceConfiguration configuration){
    // Needs a non-empty key that StringUtils.startsWithAk accepts; a null key throws
    // NullPointerException from isEmpty instead of returning false.
    return !configuration.getKey().isEmpty() && StringUtils.startsWithAk(configuration.getKey());
  }

  @Nullable
  public static Context getContext() {
    return instance != null ? instance.getContext() : null;
  }

  public static boolean isDebugEnabled() {
    return instance != null && instance.isConnected();
  }

  /**
   *
   * @return ACOne: 0
   */
  public static int getPlatform(){
    return platform;
  }

  /**
   *
   * @return AceConfiguration platform name
   */
  public static String getPlatformName(){
    // Only 0 has a name; any other value, including one stored through setPlatform, yields
    // "unknown".
    switch (platform){
      case 0 : return "ACOne";
      default: return  "unknown";
    }
  }

  /**
   * 플랫폼 정보 설정
   * @param i
   *         ACOne: 0
   */
  public static void setPlatform(int i){
    platform = i;
  }


  @NonNull
  public static String getInstanceName() {
    // Returns an empty string before initialization; the AlreadyInitialized message runs only with
    // an instance present.
    return instance != null ? instance.getPlatform() : "";
  }

  public static boolean isSdkFlagOne() {
    return instance != null && instance.isReady();
  }

  public static boolean isSdkFlagTwo() {
    return instance != null && instance.isStarted();
  }

  @Nullable
  public static CommonApi getSdkSettings() {
    return instance != null ? instance.getDispatcher() : null;
  }


  @Nullable
  public static SdkState getProfileManager() {
    return instance != null ? instance.getConfig() : null;
  }

  @Nullable
  public static AceTrackingApi getResponseBuilder() {
    return instance != null ? instance.getTaskHandler() : null;
  }

  @Nullable
  public static ComponentProvider getEventTracker() {
    return instance != null ? instance.getDoneCallback() : null;
  }

}
