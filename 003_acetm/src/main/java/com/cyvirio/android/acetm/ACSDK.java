/*
 * Static entry point that apps call to configure the SDK and report events. configure and
 * configureWithCallback post work to the UI thread, accept only configurations whose platform is
 * 1, and then hand them to AceSdk.initialize with the optional callback. send checks the runtime
 * type of its IACParamsBuilder argument and copies its fields into locals, with null or empty
 * strings replaced by "" and some enums defaulted. It logs each value at debug level and calls one
 * EventTracker method per event kind. push, onNewIntent and setInstallReferrer forward push data,
 * new intents and referrer strings to helpers and keep no state in this class.
 */
package com.cyvirio.android.acetm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.acone.parameter.EventTracker;
import com.cyvirio.android.acetm.acone.parameter.IACParamsAppearProductEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsBuilder;
import com.cyvirio.android.acetm.acone.parameter.IACParamsBuyEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsCart;
import com.cyvirio.android.acetm.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsSearchEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackLinkEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackTelEvent;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.ThreadUtils;
import com.cyvirio.android.acetm.common.internal.InstallReferrerHelper;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ACSDK extends AceTMBase {

  private static final String TAG = "ACSDK";

  /**
   *
   *  설정된 값들로 Ace-Counter를 초기화합니다.<br/>
   *
   *  <b>Basic Usage Samples</b>
   *
   *  <br/><br/>
   *
   *  [ Java ]
   *  <pre>
   *  AceConfiguration aceConfiguration = new AceConfiguration.AceConfigurationBuilderForOne(getApplication())
   *          .setEnablePrivacyPolicy(true)
   *          .setKey("YOUR_SITE_KEY")
   *          .setDebug(BuildConfig.DEBUG)
   *          .build();
   *  ACSDK.configure(aceConfiguration);
   *  </pre>
   *
   *  [ Kotlin ]
   *  <pre>
   *  val aceConfiguration = AceConfiguration.AceConfigurationBuilderForOne(application)
   *          .setEnablePrivacyPolicy(true)
   *          .setKey("YOUR_SITE_KEY")
   *          .setDebug(BuildConfig.DEBUG)
   *          .build()
   *  ACSDK.configure(aceConfiguration)
   *  </pre>
   *
   *  @param configuration
   *          어플리케이션 개발자가 설정한 값들을 내포하는 객체입니다.<br/>
   *          AceConfigurationBuilder를 이용하여 AceConfiguration 객체를 초기화합니다.<br/>
   *          (Ace-Counter에서 사용할 설정들을 초기화 합니다.)
   *
   *  <b>Note</b>
   *
   *  - SDK는 메인스레드에서 실행해야 합니다.
   */
  @Keep
  @MainThread
  public static void configure(@NonNull final AceConfiguration configuration) {
    // Delegates with a null callback, so callers of this overload get no completion notice.
    configureWithCallback(configuration, null);
  }

  /**
   *
   *  설정된 값들로 Ace-Counter를 초기화합니다.<br/>
   *
   *  @param configuration
   *          어플리케이션 개발자가 설정한 값들을 내포하는 객체입니다.<br/>
   *          AceConfigurationBuilder를 이용하여 AceConfiguration 객체를 초기화합니다.<br/>
   *          (Ace-Counter에서 사용할 설정들을 초기화 합니다.)
   *
   *  @param doneWorkCallback
   *          초기화 동작에 전달되는 콜백(ICallbackOfACE)의 구현체입니다.
   *          (옵션입니다.)
   *
   *  <b>Note</b>
   *
   *  - SDK는 메인스레드에서 실행해야 합니다.
   *  - AceConfigurationBuilderForOne으로 만든 설정만 사용할 수 있습니다.
   */
  @Keep
  @MainThread
  public static void configureWithCallback(@NonNull final AceConfiguration configuration, @Nullable final ICallbackOfACE doneWorkCallback) {
    // The platform check and initialization run on the main thread through ThreadUtils.runOnUiThread;
    // called off it, this method returns before initialization finishes. The callback is the only shown way to learn when it is done.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // 1: AceConfigurationBuilderForOne
        if (configuration.getPlatform() != 1) {
          // A configuration from AceConfigurationBuilderForPlus (platform 0) stops here. Only
          // warnings are logged, initialize is not called, and the callback, if any, is not
          // invoked.
          LocalLogger.warn(ACSDK.TAG, "Please check the 'class'.");
          LocalLogger.warn(ACSDK.TAG, "Only use '" + TAG + "'.");
          return;
        }
        initialize(configuration, doneWorkCallback);
      }
    });
  }

  @MainThread
  private static void initialize(@NonNull final AceConfiguration configuration, @Nullable final ICallbackOfACE doneWorkCallback) {
    LocalLogger.info(ACSDK.TAG, "Initialize to '" + TAG + "'.");
    // AceSdk.initialize receives the configuration and callback unchanged. This method adds only
    // the log line, and it is reached only after the platform check in configureWithCallback has
    // passed.
    AceSdk.initialize(configuration, doneWorkCallback);
  }

  /**
   *
   *  사용자 액션에 대한 정보를 수집합니다.<br/>
   *
   *  IACParamsBuilder 구현체의 종류에 따라 해당하는 이벤트를 전송합니다.<br/>
   *
   *  @param params
   *          사용자 액션에 대한 정보를 담아둔 객체입니다.<br/>
   *          어떠한 구현체를 전달하냐에 따라 전송되는 이벤트가 다릅니다.<br/>
   */
  @Keep
  @MainThread
  public static void send(@NonNull final IACParamsBuilder params) {
    // The branches test the params type in this order and the first match wins. An object
    // implementing several of these interfaces is therefore sent only as the earliest one; e.g. a
    // class implementing both IACParamsCart and IACParamsSearchEvent is sent as a cart event.
    if (params instanceof IACParamsBuyEvent) {
      LocalLogger.debug(TAG, "IACParamsBuyEvent");

      IACParamsBuyEvent _builder = (IACParamsBuyEvent) params;

      Context _context = _builder.getContext();
      // defaultIfEmpty is given "" as its default, so EventTracker receives "" in place of a null
      // or empty value for each text field in these branches.
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _payMethodName = StringUtils.defaultIfEmpty(_builder.getPayMethodName(), "");
      LocalLogger.debug(TAG, "payMethodName: " + _payMethodName);
      String _orderNumber = StringUtils.defaultIfEmpty(_builder.getOrderNumber(), "");
      LocalLogger.debug(TAG, "orderNumber: " + _orderNumber);
      // The product list is passed on as is, including null; only the log line tells the null case
      // apart.
      List<ACProduct> _products = _builder.getProducts();
      if (_products != null) {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "products: %s", _products.toString()));
      } else {
        LocalLogger.debug(TAG, "products is null");
      }

      EventTracker.sendOrderEvent(_context,
              _eventName,
              _payMethodName,
              _orderNumber,
              _products, null);
    } else if (params instanceof IACParamsLoginEvent) {
      LocalLogger.debug(TAG, "IACParamsLoginEvent");

      IACParamsLoginEvent _builder = (IACParamsLoginEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _userId = StringUtils.defaultIfEmpty(_builder.getUserID(), "");
      LocalLogger.debug(TAG, "userId: " + _userId);
      // Age is not defaulted, so a null age reaches sendUserEvent as null.
      Integer _userAge = _builder.getAge();
      LocalLogger.debug(TAG, "userAge: " + _userAge);
      ACEPublicStaticConfig.ACEGender _userGender = _builder.getGender();
      if (_userGender != null) {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "userGender: %s", _userGender.toString()));
      } else {
        LocalLogger.debug(TAG, "userGender is null");
        // A missing gender is replaced by ACEGender.Unknown before sending. Marital status below
        // is handled the same way, so neither value reaches sendUserEvent as null from this path.
        _userGender = ACEPublicStaticConfig.ACEGender.Unknown;
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "userGender: %s", _userGender.toString()));
      }
      ACEPublicStaticConfig.ACEMaritalStatus _userMeritalStatus = _builder.getMeritalStatus();
      if (_userMeritalStatus != null) {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", _userMeritalStatus.toString()));
      } else {
        LocalLogger.debug(TAG, "userMeritalStatus is null");
        _userMeritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown;
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", _userMeritalStatus.toString()));
      }

      // The type is read only for the debug log; it does not change which EventTracker call is
      // made.
      ACEPublicStaticConfig.ACEParamsType _type = _builder.getType();
      LocalLogger.debug(TAG, "_type: " + _type);

      EventTracker.sendUserEvent(_context, _eventName, _userId, _userAge, _userGender, _userMeritalStatus, null);
    } else if (params instanceof IACParamsJoinLeaveEvent) {
      LocalLogger.debug(TAG, "IACParamsJoinLeaveEvent");

      IACParamsJoinLeaveEvent _builder = (IACParamsJoinLeaveEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _userId = StringUtils.defaultIfEmpty(_builder.getUserID(), "");
      LocalLogger.debug(TAG, "userId: " + _userId);
      ACEPublicStaticConfig.ACEParamsType _type = _builder.getType();
      LocalLogger.debug(TAG, "_type: " + _type);

      // equals is called on the type, so getType must not return null here. A type that is neither
      // Join nor Leave matches no branch and sends nothing.
      if (_type.equals(ACEPublicStaticConfig.ACEParamsType.Join)) {
        EventTracker.sendSignupEvent(_context, _eventName, _userId, null);
      } else if (_type.equals(ACEPublicStaticConfig.ACEParamsType.Leave)) {
        EventTracker.sendLoginEvent(_context, _eventName, _userId, null);
      }
    } else if (params instanceof IACParamsAppearProductEvent) {
      LocalLogger.debug(TAG, "IACParamsAppearProductEvent");

      IACParamsAppearProductEvent _builder = (IACParamsAppearProductEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _productName = StringUtils.defaultIfEmpty(_builder.getProductName(), "");
      LocalLogger.debug(TAG, "productName: " + _productName);
      String _productCategoryName = StringUtils.defaultIfEmpty(_builder.getProductCategoryName(), "");
      LocalLogger.debug(TAG, "productCategoryName: " + _productCategoryName);
      String _productPrice = StringUtils.defaultIfEmpty(_builder.getProductPrice(), "");
      LocalLogger.debug(TAG, "productPrice: " + _productPrice);

      // Only product name, category and price are sent for this event; no quantity or product id
      // goes through this path.
      EventTracker.sendProductEvent(_context, _eventName, _productName, _productCategoryName, _productPrice, null);
    } else if (params instanceof IACParamsCart) {
      LocalLogger.debug(TAG, "IACParamsCart");

      IACParamsCart _builder = (IACParamsCart) params;

      Context _context = _builder.getContext();
      List<ACProduct> _products = _builder.getProducts();
      if (_products != null) {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "products: %s", _products.toString()));
      } else {
        LocalLogger.debug(TAG, "products is null");
      }
      ACEPublicStaticConfig.ACEParamsType _type = _builder.getType();
      LocalLogger.debug(TAG, "_type: " + _type);

      // 장바구니 담기(110) / 삭제(111) 이벤트 코드
      int _eventCode = 0;
      // The type must be non-null. A type other than AddInCart or DeleteInCart leaves code 0 and
      // no task is made for it, so nothing is sent.
      if (_type.equals(ACEPublicStaticConfig.ACEParamsType.AddInCart)) {
        _eventCode = 110;
      } else if (_type.equals(ACEPublicStaticConfig.ACEParamsType.DeleteInCart)) {
        _eventCode = 111;
      }
      EventTracker.sendProductsEvent(_eventCode, _context, _products, null);
    } else if (params instanceof IACParamsTrackLinkEvent) {
      LocalLogger.debug(TAG, "IACParamsTrackLinkEvent");

      IACParamsTrackLinkEvent _builder = (IACParamsTrackLinkEvent) params;

      // The link, phone, search and page branches follow one pattern: default each string to ""
      // and pass it straight to the matching EventTracker method.
      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _linkName = StringUtils.defaultIfEmpty(_builder.getLinkName(), "");
      LocalLogger.debug(TAG, "linkName: " + _linkName);

      EventTracker.sendLinkEvent(_context, _eventName, _linkName, null);
    } else if (params instanceof IACParamsTrackTelEvent) {
      LocalLogger.debug(TAG, "IACParamsTrackTelEvent");

      IACParamsTrackTelEvent _builder = (IACParamsTrackTelEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _tel = StringUtils.defaultIfEmpty(_builder.getTel(), "");
      LocalLogger.debug(TAG, "tel: " + _tel);

      EventTracker.sendPhoneEvent(_context, _eventName, _tel, null);
    } else if (params instanceof IACParamsSearchEvent) {
      LocalLogger.debug(TAG, "IACParamsSearchEvent");

      IACParamsSearchEvent _builder = (IACParamsSearchEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);
      String _keyword = StringUtils.defaultIfEmpty(_builder.getKeyword(), "");
      LocalLogger.debug(TAG, "keyword: " + _keyword);

      EventTracker.sendSearchEvent(_context, _eventName, _keyword, null);
    } else if (params instanceof IACParamsTrackEvent) {
      LocalLogger.debug(TAG, "IACParamsTrackEvent");

      IACParamsTrackEvent _builder = (IACParamsTrackEvent) params;

      Context _context = _builder.getContext();
      String _eventName = StringUtils.defaultIfEmpty(_builder.getEventName(), "");
      LocalLogger.debug(TAG, "eventName: " + _eventName);

      EventTracker.sendPageEvent(_context, _eventName, null);
    } else {
      // Any other IACParamsBuilder implementation is only logged at debug level, and nothing is
      // sent.
      LocalLogger.debug(TAG, "unknown");
    }
  }
  /**
   *
   *  푸시 데이터의 "kw" 값을 Intent의 Extra로 추가합니다.<br/>
   *
   */
  @Keep
  @MainThread
  public static void push(@NonNull final Intent intent, @Nullable final Map<String, String> data) {
    // A null map is a no-op; the intent is left unchanged.
    if (data == null)return;

    // Only the "kw" entry is copied and other push data is ignored. If the map holds "kw" mapped
    // to null, a null extra is still put under that name.
    if(data.containsKey("kw")) {
      LocalLogger.verbose(TAG, String.format(Locale.getDefault(), "%s: %s", "kw", data.get("kw")));
      intent.putExtra("kw", data.get("kw"));
    }
  }

  /**
   *
   *  Activity가 받은 새 Intent를 SDK로 전달합니다.<br/>
   *
   */
  @Keep
  @MainThread
  public static void onNewIntent(@Nullable final Intent intent) {
    // The intent, possibly null, is handed to EventTracker.trackIntent without any check here.
    EventTracker.trackIntent(intent, null);
  }

  /**
   *
   *  Install Referrer를 직접 설정합니다.<br/>
   *
   */
  @Keep
  public static void setInstallReferrer(@Nullable final String referrer) {
    // Unlike the other entry points, this one has no @MainThread annotation. The referrer string,
    // possibly null, goes straight to InstallReferrerHelper.receiveReferrer.
    InstallReferrerHelper.receiveReferrer(referrer);
  }
}
