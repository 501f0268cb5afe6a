package com.cyvirio.android.acetm.acone.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ACProduct;
import com.cyvirio.android.acetm.ACSDK;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.RequestSource;
import com.cyvirio.android.acetm.common.internal.SdkControlBase;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.TaskQueue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Static entry points that turn public tracking calls into tasks. Each call builds a fresh
 * parameter map, and its keys must match what the task classes read. ProductTask, for example,
 * reads "productName", "productCategory" and "productPrice".
 */
public final class EventTracker {

    private static final String logTag = "fhe";

    /**
     * Returns the task object that handles the given log source.
     * @return null when the SDK is disabled or the log source has no task.
     */
    @Nullable
    private static BaseTask createTask(final int action, @Nullable final ConcurrentHashMap<String, Object> params
            , @Nullable final ICallbackOfACE callback) {
        // Log source 1000 always passes this check, so the init request can run even while the SDK
        // is disabled. Any other source is blocked only when the SDK is disabled and not allowed
        // at the same time.
        if (action != 1000 && SdkControlBase.isPolicyComplete() && !SdkControlBase.isPolicyEnabled()) {
            // In case SDK is disabled, no task is created except for log source 1000.
            LocalLogger.info(logTag, "disabled SDK.");
            return null;
        }

        // Several sources share one task class (110/111, 130/131, 150/151, 3001/3210/3300), and
        // the task receives the action as given. A new source needs a case here, or callers get
        // null.
        switch (action) {
            case 100: {
                return new PageViewTask(action, params, callback);
            }
            case 101: {
                return new ProductTask(action, params, callback);
            }
            case 102: {
                return new OrderLogTask(action, params, callback);
            }
            case 110:
            case 111: {
                return new CartRequestTask(action, params, callback);
            }
            case 130:
            case 131: {
                return new ContactLinkTask(action, params, callback);
            }
            case 150:
            case 151: {
                return new ParameterRequestTask(action, params, callback);
            }
            case 152: {
                return new UserProfileTask(action, params, callback);
            }
            case 190: {
                return new KeywordTask(action, params, callback);
            }
            case 1000: {
                return new PolicyRequestTask(action, params, callback);
            }
            case SdkConfig.EventCodes.CODE_FAILED_LOG_SEND: {
                return new RequestTask(action, params, callback);
            }
            case SdkConfig.EventCodes.CODE_SCRIPT_REQUEST: {
                return new PolicyStatusTask(action, params, callback);
            }
            case SdkConfig.EventCodes.CODE_DEEP_LINK_RUNNING:
            case SdkConfig.EventCodes.CODE_PUSH_RUNNING:
            case SdkConfig.EventCodes.CODE_INSTALL_REFERRER: {
                return new AceEventTask(action, params, callback);
            }
            // Any action without a case, such as an unchecked value from sendProductsEvent or
            // sendTask, ends here and yields null after an error log.
            default: {
                Logger.error(logTag, "not implementation Task.");
                return null;
            }
        }
    }

    /**
     * send init event.
     * @param context can be null.
     * @param callback Optional. can be null.
     */
    public static void sendInitEvent(@Nullable Context context, @Nullable ICallbackOfACE callback) {
        // Source 1000 skips the disabled check and always maps to PolicyRequestTask, so the task
        // queued here is never null. Unlike most senders, this one goes straight to TaskQueue and
        // does not depend on AceSdk.getEventLogger().
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // context
        if (context != null) _params.put("context", context);

        // create request block.
        final BaseTask _newTask = createTask(1000, _params, callback);

        // to queue.
        TaskQueue.getInstance().setCallback(_newTask);
    }

    /**
     * send product view tracker event.
     * @param context can be null.
     * @param productCode page name. can be null.
     * @param productName product name. can be null.
     * @param productCategory product category name. can be null.
     * @param productPrice product price. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendProductEvent(@Nullable Context context, @Nullable String productCode, @Nullable String productName
            , @Nullable String productCategory, @Nullable String productPrice, @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // ConcurrentHashMap throws NullPointerException on a null value, so every put is guarded.
        // Empty strings are dropped as well, so the task sees a missing key rather than "".
        if (context != null) _params.put("context", context);
        // The product code is stored under "pageName", the same key the page-view parameters use.
        if (!StringUtils.isEmpty(productCode)) _params.put("pageName", productCode);
        if (!StringUtils.isEmpty(productName)) _params.put("productName", productName);
        if (!StringUtils.isEmpty(productCategory)) _params.put("productCategory", productCategory);
        if (!StringUtils.isEmpty(productPrice)) _params.put("productPrice", productPrice);

        // With no event logger set, the event is dropped and the callback is never invoked.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(101, _params, callback));
        }
    }

    /**
     *  Order Complete event tracker
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param paymentMethod payment method. can be null.
     * @param orderCode order number. can be null.
     * @param product ordered products. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendOrderEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String paymentMethod
            , @Nullable String orderCode, @Nullable List<ACProduct> product, @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // Check params.
        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        if (!StringUtils.isEmpty(paymentMethod)) _params.put("paymentMethod", paymentMethod);
        if (!StringUtils.isEmpty(orderCode)) _params.put("orderNumber", orderCode);
        if (product != null) _params.put("product", product);

        // Send request with order action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(102, _params, callback));
        }
    }

    /**
     * Add to cart, remove from cart. Product list more than one.
     */
    public static void sendProductsEvent(final int action, @Nullable Context context, @Nullable List<ACProduct> products
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (products != null) _params.put("product", products);

        // Send request with product list action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            // The action is passed on unchecked. 110 and 111 go to CartRequestTask, and a value
            // with no case in createTask yields a null task.
            _sender.create().setCallback(createTask(action, _params, callback));
        }
    }

    /**
     * link event tracker.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param linkCode link name. can be null.
     * @param callback optional. can be null.
     */
    public static void sendLinkEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String linkCode
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // Check params.
        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        if (!StringUtils.isEmpty(linkCode)) _params.put("linkName", linkCode);

        // Send request with link action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            // Link uses 130 and phone uses 131; ContactLinkTask handles both.
            _sender.create().setCallback(createTask(130, _params, callback));
        }
    }

    /**
     * Search Event tracker
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param searchKey search keyword. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendSearchEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String searchKey
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // prepare, set params.
        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(searchKey)) _params.put("keyword", searchKey);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);

        // Send request with search action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(190, _params, callback));
        }
    }

    /**
     * Phone contact Event tracker
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param UrlParam tel value. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendPhoneEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String UrlParam
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // prepare, set params.
        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        // The phone value goes under the "tel" key.
        if (!StringUtils.isEmpty(UrlParam)) _params.put("tel", UrlParam);

        // Send request with phone action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(131, _params, callback));
        }
    }

    /**
     * sendKeywordEvent - sends the kw value of the given map. Nothing is sent when the kw key is missing.
     * @param params parameters. cannot be null.
     * @param callback Optional. can be null.
     */
    public static void sendKeywordEvent(@NonNull Map<String, String> params, @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // A "kw" key whose value is null or empty still sends log source 3300, just with an empty
        // parameter map. Only a missing key skips sending.
        if (params.containsKey("kw")) {
            String _kw = params.get("kw");
            if (!StringUtils.isEmpty(_kw)) _params.put("kw", _kw);

            // Send request with keyword action.
            final RequestSource _sender = AceSdk.getEventLogger();
            if (_sender != null) {
                _sender.create().setCallback(createTask(SdkConfig.EventCodes.CODE_INSTALL_REFERRER, _params, callback));
            }
        } else {
            LocalLogger.debug(logTag, "not contained kw key.");
        }
    }

    /**
     * handle intent. reads the kw value from the extras bundle,
     * and if not found there, from the query of the intent uri.
     * @param intent intent data. can be null.
     * @param callback Optional. can be null.
     */
    private static void handleIntent(@Nullable Intent intent, @Nullable ICallbackOfACE callback) {
        if (intent == null) {
            LocalLogger.warn(logTag, "intent is null.");
            return;
        }

        // Extras take priority over the uri. The uri is read only when the extras gave no
        // non-empty kw, so an empty kw in the extras falls through to the uri check.
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // new action.
        int _identifier = 0;

        // get bundle and get value for analytics key.
        Bundle _bundle = intent.getExtras();
        if (_bundle != null) {
            if (_bundle.containsKey("kw")) {
                String _queryKeyword = _bundle.getString("kw");

                // a non-empty kw value in the extras is sent with log source 3210
                if (!TextUtils.isEmpty(_queryKeyword)) {
                    _params.put("kw", _queryKeyword);
                    // A non-zero identifier here stops the uri from being read below.
                    _identifier = 3210;
                } else {
                    LocalLogger.debug(logTag, "_push is empty.");
                }
            } else {
                LocalLogger.debug(logTag, "not contain kw key in bundle.");
            }
        } else {
            LocalLogger.debug(logTag, "bundle is null.");
        }

        // in case unknown action and then check url action.
        if (_identifier == 0) {
            Uri _uri = intent.getData();
            if (_uri != null) {
                String _query = _uri.getQuery();
                if (!TextUtils.isEmpty(_query)) {
                    final Map<?, ?> _map = DeviceInfo.parseUrlParams(_query);

                    // any non-empty uri query is sent with log source 3001, with the kw value if present
                    if (_map.containsKey("kw")) {
                        String _queryKeyword = (String) _map.get("kw");
                        if (!StringUtils.isEmpty(_queryKeyword)) _params.put("kw", _queryKeyword);
                    } else {
                        LocalLogger.debug(logTag, "not contain kw key in map.");
                    }

                    // This is set even when the query has no kw. A uri with any query, for example
                    // "?a=1", is therefore reported as 3001 with an empty parameter map.
                    _identifier = 3001;
                } else {
                    LocalLogger.debug(logTag, "_query is empty.");
                }
            } else {
                LocalLogger.debug(logTag, "_uri is null.");
            }
        }

        // nothing to send.
        if (_identifier == 0) {
            LocalLogger.debug(logTag, "_identifier is unknown.");
            return;
        }

        // Send request with intent action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(_identifier, _params, callback));
        }
    }

    /**
     * track intent.
     * @param intent intent data. can be null.
     * @param callback Optional. can be null.
     */
    public static void trackIntent(@Nullable Intent intent, @Nullable ICallbackOfACE callback) {
        // check and set intent data.
        handleIntent(intent, callback);
    }

    /**
     * track intent from activity and gather activity data.
     * @param context in not null.
     * @param isGather In case if it is necessary to send both intent and activity data to the server.
     * @param callback Optional. can be null.
     */
    public static void trackActivity(@NonNull final Context context, boolean isGather, @Nullable ICallbackOfACE callback) {
        // A non-Activity context skips intent handling, but the gather step below still runs.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            handleIntent(activity.getIntent(), callback);
        }

        // process gather action.
        if (isGather) {
            // set context path.
            ACSDK.send(new IACParamsTrackEvent() {
                @Override
                public @NonNull String getEventName() {
                    return DeviceInfo.getContextPath(context);
                }

                @Override
                public @NonNull Context getContext() {
                    return context;
                }
            });
        }
    }

    /**
     * send json object.
     * @param jsonObject can be null.
     * @param callback optional. can be null.
     */
    public static void sendJsonEvent(@Nullable JSONObject jsonObject, @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (jsonObject != null) _params.put("jsonObject", jsonObject);

        // Send request with json action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            // Source 1600 maps to PolicyStatusTask.
            _sender.create().setCallback(createTask(SdkConfig.EventCodes.CODE_SCRIPT_REQUEST, _params, callback));
        }
    }

    /**
     * send context & json object.
     * @param context can be null.
     * @param jsonObject can be null.
     * @param callback optional. can be null.
     */
    public static void sendContextJsonEvent(@Nullable Context context, @Nullable JSONObject jsonObject
            , @Nullable ICallbackOfACE callback) {
        // Like sendInitEvent, this queues directly on TaskQueue regardless of the event logger.
        // Source 1500 maps to RequestTask.
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // check params.
        if (context != null) _params.put("context", context);
        if (jsonObject != null) _params.put("jsonObject", jsonObject);

        // create request block.
        final BaseTask _newTask = createTask(SdkConfig.EventCodes.CODE_FAILED_LOG_SEND, _params, callback);

        // to queue.
        TaskQueue.getInstance().setCallback(_newTask);
    }

    /**
     * User profile Event tracker.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param userId User ID. can be null.
     * @param age user age. can be null.
     * @param gender user gender. can be null.
     * @param maritalStatus user marital status. can be null.
     * @param callback optional. can be null.
     */
    public static void sendUserEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String userId
            , @Nullable Integer age, @Nullable ACEPublicStaticConfig.ACEGender gender
            , @Nullable ACEPublicStaticConfig.ACEMaritalStatus maritalStatus
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        if (!StringUtils.isEmpty(userId)) _params.put("userID", userId);

        // Age is stored even when it is zero. Gender and marital status are stored as the enum
        // constants, not as strings.
        if (age != null) _params.put("age", age);
        if (gender != null) _params.put("gender", gender);
        if (maritalStatus != null) _params.put("maritalStatus", maritalStatus);

        // Send request with user action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(152, _params, callback));
        }
    }

    /**
     * Login Event tracker. account log-in action.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param userCode User ID. can be null.
     * @param callback optional. can be null.
     */
    public static void sendLoginEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String userCode
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        if (!StringUtils.isEmpty(userCode)) _params.put("userID", userCode);

        // Send request with account action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            // Login and signup both go to ParameterRequestTask, as 150 and 151.
            _sender.create().setCallback(createTask(150, _params, callback));
        }
    }

    /**
     * Signup Event tracker. account sign-up action.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param userId User ID. can be null.
     * @param callback optional. can be null.
     */
    public static void sendSignupEvent(@Nullable Context context, @Nullable String pageCode, @Nullable String userId
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);
        if (!StringUtils.isEmpty(userId)) _params.put("userID", userId);

        // Send request with account action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(151, _params, callback));
        }
    }

    /**
     * Page view tracker action.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendPageEvent(@Nullable Context context, @Nullable String pageCode, @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);

        // Send request with page view action.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            _sender.create().setCallback(createTask(100, _params, callback));
        }
    }

    /**
     * Creates the task for the given log source and adds it to the task queue.
     * @param task log source.
     * @param context can be null.
     * @param pageCode page name. can be null.
     * @param callback Optional. can be null.
     */
    public static void sendTask(final int task, @Nullable Context context, @Nullable String pageCode
            , @Nullable ICallbackOfACE callback) {
        final ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        if (context != null) _params.put("context", context);
        if (!StringUtils.isEmpty(pageCode)) _params.put("pageName", pageCode);

        // Here the event logger only gates the call; the task goes to TaskQueue, not to the
        // logger's execute(). A null task (disabled SDK or an unmapped source) is logged and
        // dropped instead of being queued.
        final RequestSource _sender = AceSdk.getEventLogger();
        if (_sender != null) {
            final BaseTask _newTask = createTask(task, _params, callback);

            if (_newTask == null) {
                LocalLogger.debug(logTag, "task object is null");
                return;
            }

            // to queue.
            TaskQueue.getInstance().setCallback(_newTask);
        }
    }
}
