/*
 * Turns app events into tasks: page views, purchases, clicks, searches, push and deep-link intents
 * and web view URLs. Each send method fills a fresh ConcurrentHashMap and asks createTask for the
 * task that matches its numeric event code. createTask returns null once the fetched policy
 * disables the SDK, except for the policy request itself. Most senders do nothing when
 * AceSdk.getEventLogger() is null and otherwise hand the task to the queue from its create().
 * sendInit, sendJson and sendPageEvent use the TaskQueue singleton instead. Each shorter overload
 * without a callback delegates with a null one.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceProduct;
import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class EventTracker {
    /**
     * Log tag, also used by WebViewCallback.
     */
    static final String TAG = "qpq";
    /**
     * Picks the task class for an event code and passes the code, parameters and callback to its
     * constructor. For any code but 1000 it returns null once SdkControlBase reports the policy
     * complete and disabled; before the policy is complete, no event is blocked. Unknown codes are
     * logged and also give null. For example, 190 with an enabled policy yields a PageEventTask
     * built with 190, while 190 with a complete but disabled policy yields null after the log
     * line.
     */
    @Nullable
    private static BaseTask createTask(int logsource,
                                       @Nullable ConcurrentHashMap<String, Object> params,
                                       @Nullable ICallbackOfACE callback) {
        BaseTask task = null;
        // the policy request is built even while the SDK is disabled
        if(logsource != 1000) {
            if (SdkControlBase.isPolicyComplete() && !SdkControlBase.isPolicyEnabled()) {
                LocalLogger.info(TAG, "disabled SDK.");
                return null;
            }

        }
        switch (logsource){
            case 100:
            case 101:
            // The deep link and push running codes share PageViewTask with 100 and 101, while
            // their start codes further down get their own task classes; handleIntent chooses
            // between the two. Case labels must be distinct, so a constant equal to a listed
            // literal would not compile.
            case SdkConfig.EventCodes.CODE_DEEP_LINK_RUNNING:
            case SdkConfig.EventCodes.CODE_PUSH_RUNNING:
                task = new PageViewTask(logsource, params, callback);
                break;

            case 102:
            case 109:
            case 110:
            case 111:
            case 112:
            case 114:
            case 130:
            case 131:
            case 132:
            case 133:
            case 180:
            case 10299:
            case 13099:
                // Payment, order, click, promotion, review, share, call, cancel and wishlist
                // events all share TrackingTask. The task receives logsource, so it is the code
                // and not the class that tells these events apart.
                task = new TrackingTask(logsource, params, callback);
                break;

            case 106:
                task = new PageErrorTask(logsource, params, callback);
                break;

            case 113:
                task = new ErrorReportTask(logsource, params, callback);
                break;

            case 137:
            case 138:
            case 190:
            case 19099:
                // 137 and 138 arrive through sendProductEvent, and 190 through sendSearchEvent.
                task = new PageEventTask(logsource, params, callback);
                break;

            case 150:
                // sendUserLogin, sendUserValue and sendUserProfile send 150, 151 and 152 in that
                // order. So a login ends in UserProfileTask and a user profile ends in
                // LoginPageViewTask.
                task = new UserProfileTask(logsource, params, callback);
                break;
            case 151:
                task = new UserInfoTask(logsource, params, callback);
                break;
            case 152:
                task = new LoginPageViewTask(logsource, params, callback);
                break;

            case 161:
                // 161 comes from sendJsonEvent and 163 from sendParams.
                task = new JsonLogTask(logsource, params, callback);
                break;
            case 163:
            case SdkConfig.EventCodes.CODE_PV_WITH_PARAMS:
                task = new ParamsRequestTask(logsource, params, callback);
                break;
            case 1000:
                task = new PolicyRequestTask(logsource, params, callback);
                break;

            case SdkConfig.EventCodes.CODE_PAGE_FINISHED:
            case SdkConfig.EventCodes.CODE_PLUGIN_PV_PARAMS:
                task = new PvUrlTask(logsource, params, callback);
                break;
            case SdkConfig.EventCodes.CODE_FAILED_LOG_SEND:
                // sendJson uses this code, so its JSON goes out through an ApiRequestTask.
                task = new ApiRequestTask(logsource, params, callback);
                break;
            case SdkConfig.EventCodes.CODE_DEEP_LINK_START:
                // handleIntent chooses a start code only when tracking is enabled and the queue
                // from create() is an empty WaitingTaskQueue.
                task = new ParamTask(logsource, params, callback);
                break;
            case SdkConfig.EventCodes.CODE_PUSH_START:
                task = new PushTokenTask(logsource, params, callback);
                break;
            case SdkConfig.EventCodes.CODE_INSTALL_REFERRER:
                // Used by sendAdTrack, which passes the as, ms, tk and gsck values.
                task = new ParamsTask(logsource, params, callback);
                break;
            // The null returned here is handed straight to setCallback by every caller except
            // sendPageEvent, which checks for it.
            default:
                Logger.error(TAG, "not implementation Task.");
                break;
        }
        return task;
    }

    public static void sendInit(@Nullable Context context) {
        sendInit(context, (ICallbackOfACE) null);
    }

    /**
     * The policy request bypasses the event logger: its task goes to the TaskQueue singleton
     * whether or not getEventLogger() returns one. Because 1000 skips the disabled check, the task
     * is built even after the policy has turned the SDK off.
     */
    public static void sendInit(@Nullable Context context,
                                @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null values with a NullPointerException. That is why every
        // optional value in this class is checked before put and left out when absent.
        if (context != null) {
            params.put("context", context);
        }
        BaseTask task = createTask(1000, params, callback);
        TaskQueue.getInstance().setCallback(task);
    }
    
	public static void sendOrderItem(@Nullable AceProduct product) {
		sendOrderItem(product, null);
	}

    /**
     * Splits the product into the strings from toQueryString and sends one code 110 task per
     * string. A null product, a null event logger or an empty list sends nothing.
     */
    public static void sendOrderItem(@Nullable AceProduct product,
                                     @Nullable ICallbackOfACE callback) {
	    if(product == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                // Taken once before the loop, so all tasks of one call share the same millisecond
                // stamp as orderNumber. With three query strings, three tasks carry one identical
                // value.
                String orderNumber = String.valueOf(System.currentTimeMillis());
                List<String> querys = product.toQueryString();
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("productQuery", item);
                    params.put("orderNumber", orderNumber);
                    BaseTask task = createTask(110, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
    }

    public static void sendPromotionView(int promotionCode, int bannerCode){
	    sendPromotionView(promotionCode, bannerCode, null);
    }


    /**
     * Code 111. Both codes are boxed as Integers and always sent, so 0 goes out as 0.
     */
    public static void sendPromotionView(int promotionCode, int bannerCode,
                                         @Nullable ICallbackOfACE callback) {
	    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
	    params.put("promotionCode", promotionCode);
	    params.put("bannerCode", bannerCode);
        RequestSource factory = AceSdk.getEventLogger();
	    if(factory != null){
	        factory.create().setCallback(createTask(111, params, callback));
        }
    }

	public static void sendPromotionClick(int promotionCode, int bannerCode){
        sendPromotionClick(promotionCode, bannerCode, null);
	}

    /**
     * Same parameters as sendPromotionView, but code 112, so the two differ only in the event
     * code.
     */
    public static void sendPromotionClick(int promotionCode, int bannerCode,
                                          @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        params.put("promotionCode", promotionCode);
        params.put("bannerCode", bannerCode);
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(112, params, callback));
        }
    }

	public static void sendPayment(@Nullable String payName,
								   @Nullable String orderNumber,
								   double amount,
								   @Nullable AceProduct product) {
        sendPayment(payName, orderNumber, amount, product, null);
	}

	/**
	 * One task with code 10299 per query string of the product. Unlike sendOrderItem, orderNumber
	 * comes from the caller and is left out when empty, as is payName. totalPrice is always
	 * present, formatted by ObjectUtils, even for 0. A null product sends nothing.
	 */
	public static void sendPayment(@Nullable String payName,
                                   @Nullable String orderNumber,
                                   double amount,
                                   @Nullable AceProduct product,
                                   @Nullable ICallbackOfACE callback) {
	    if(product == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                List<String> querys = product.toQueryString();
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    if (!StringUtils.isEmpty(payName)) {
                        params.put("paymentMethod", payName);
                    }
                    if (!StringUtils.isEmpty(orderNumber)) {
                        params.put("orderNumber", orderNumber);
                    }
                    // Every piece carries the full amount rather than a share of it; an amount
                    // split over two query strings sends the same formatted total in both tasks.
                    params.put("totalPrice", ObjectUtils.formatDecimal(amount));
                    params.put("productQuery", item);
                    BaseTask task = createTask(10299, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
	}

	public static void sendPaymentList(@Nullable String payName,
									   @Nullable String orderNumber,
									   double amount,
									   @Nullable List<AceProduct> products) {
        sendPaymentList(payName, orderNumber, amount, products, null);
	}

	/**
	 * Works like sendPayment, but the whole list is turned into query strings by
	 * AceProduct.toProductListQueryString, and each string becomes a code 102 task. Only a null
	 * list is rejected up front; what an empty list yields depends on that helper.
	 */
	public static void sendPaymentList(@Nullable String payName,
                                       @Nullable String orderNumber,
                                       double amount,
                                       @Nullable List<AceProduct> products,
                                       @Nullable ICallbackOfACE callback) {

	    if(products == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                List<String> querys = AceProduct.toProductListQueryString(products);
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    if (!StringUtils.isEmpty(payName)) {
                        params.put("paymentMethod", payName);
                    }
                    if (!StringUtils.isEmpty(orderNumber)) {
                        params.put("orderNumber", orderNumber);
                    }
                    params.put("totalPrice", ObjectUtils.formatDecimal(amount));
                    params.put("productQuery", item);
                    BaseTask task = createTask(102, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
	}

	public static void sendCancelItem(@Nullable AceProduct product) {
		sendCancelItem(product, null);
	}

    /**
     * Same shape as sendOrderItem, with a fresh timestamp order number per call, but code 132.
     */
    public static void sendCancelItem(@Nullable AceProduct product,
                                      @Nullable ICallbackOfACE callback) {
	    if(product == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                String orderNumber = String.valueOf(System.currentTimeMillis());
                List<String> querys = product.toQueryString();
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("productQuery", item);
                    params.put("orderNumber", orderNumber);
                    BaseTask task = createTask(132, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
    }

    public static void sendClick(@Nullable String clickName) {
		sendClick(clickName, (ICallbackOfACE) null);
	}

	/**
	 * Unlike most senders, this never leaves clickName out: a null or empty name is sent as an
	 * empty string under code 109.
	 */
	public static void sendClick(@Nullable String clickName,
								 @Nullable ICallbackOfACE callback) {
		ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
		if(!StringUtils.isEmpty(clickName)) {
			params.put("clickName", clickName);
		} else {
            params.put("clickName", "");
        }
        RequestSource factory = AceSdk.getEventLogger();
		if(factory != null){
            factory.create().setCallback(createTask(109, params, callback));
        }
	}

	public static void sendProductDetail(@Nullable Context context,
								   @Nullable String productNumber,
								   @Nullable String productName,
								   double productPrice,
								   @Nullable String productCategory,
								   @Nullable String productImageUrl) {
        sendProductDetail(context, productNumber, productName, productPrice, productCategory, productImageUrl, null);
	}

	/**
	 * Code 137 with no page name, routed through sendProductEvent.
	 */
	public static void sendProductDetail(@Nullable Context context,
                                         @Nullable String productNumber,
                                         @Nullable String productName,
                                         double productPrice,
                                         @Nullable String productCategory,
                                         @Nullable String productImageUrl,
                                         @Nullable ICallbackOfACE callback) {
        sendProductEvent(137, context, null, productNumber, productName,
                productPrice, productCategory, productImageUrl, callback);
	}

	public static void sendPageProductDetail(@Nullable Context context,
											 @Nullable String pageName,
											 @Nullable String productNumber,
											 @Nullable String productName,
											 double productPrice,
											 @Nullable String productCategory,
											 @Nullable String productImageUrl) {
        sendPageProductDetail(context, pageName, productNumber, productName, productPrice, productCategory, productImageUrl, null);
	}


    /**
     * Code 138, with the same product fields as sendProductDetail plus the page name.
     */
    public static void sendPageProductDetail(@Nullable Context context,
                                             @Nullable String pageName,
                                             @Nullable String productNumber,
                                             @Nullable String productName,
                                             double productPrice,
                                             @Nullable String productCategory,
                                             @Nullable String productImageUrl,
                                             @Nullable ICallbackOfACE callback) {
        sendProductEvent(138, context, pageName, productNumber, productName,
                productPrice, productCategory, productImageUrl, callback);
	}

	/**
	 * Shared builder for product events. The caller's code goes to createTask unchanged, so 137
	 * and 138 end in PageEventTask, while other codes get whatever createTask maps them to. Empty
	 * strings are omitted. productPrice is always sent, formatted by ObjectUtils, so a price of 0
	 * is sent too.
	 */
	public static void sendProductEvent(int logsource,
										 @Nullable Context context,
										 @Nullable String pageName,
										 @Nullable String productNumber,
										 @Nullable String productName,
										 double productPrice,
										 @Nullable String productCategory,
										 @Nullable String productImageUrl,
                                         @Nullable ICallbackOfACE callback) {
		ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
		if (context != null) {
			params.put("context", context);
		}
		if (!StringUtils.isEmpty(pageName)) {
			params.put("pageName", pageName);
		}
		if (!StringUtils.isEmpty(productNumber)) {
			params.put("productNumber", productNumber);
		}
		if (!StringUtils.isEmpty(productName)) {
			params.put("productName", productName);
		}
		params.put("productPrice", ObjectUtils.formatDecimal(productPrice));
		if (!StringUtils.isEmpty(productCategory)) {
			params.put("productCategory", productCategory);
		}
		if (!StringUtils.isEmpty(productImageUrl)) {
			// The key is spelled productImageURL, which differs from the parameter name; any
			// reader of this map has to use that spelling.
			params.put("productImageURL", productImageUrl);
		}
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(logsource, params, callback));
        }
	}

	public static void sendSearch(@Nullable Context context,
				   @Nullable String pageName,
				   @Nullable String keyword) {
        sendSearch(context, pageName, keyword, null);
	}

    /**
     * Code 190 through sendSearchEvent, which createTask maps to PageEventTask.
     */
    public static void sendSearch(@Nullable Context context,
                                  @Nullable String pageName,
                                  @Nullable String keyword,
                                  @Nullable ICallbackOfACE callback) {
        sendSearchEvent(190, context, pageName, keyword, callback);
	}

	/**
	 * An empty keyword or page name is left out rather than sent empty, so a search with neither
	 * carries only the context.
	 */
	public static void sendSearchEvent(int logsource,
                                        @Nullable Context context,
										@Nullable String pageName,
										@Nullable String keyword,
                                        @Nullable ICallbackOfACE callback) {
		ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
		if (context != null) {
			params.put("context", context);
		}
		if (!StringUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!StringUtils.isEmpty(pageName)) {
			params.put("pageName", pageName);
		}
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(logsource, params, callback));
        }
	}

    public static void sendPaymentProduct(@Nullable String payName, @Nullable AceProduct product) {
        sendPaymentProduct(payName, product, null);
	}

	/**
	 * Sends one code 130 task per query string of the product, carrying only the payment method
	 * and the query. Unlike sendPayment, there is no order number or total.
	 */
	public static void sendPaymentProduct(@Nullable String payName,
                                          @Nullable AceProduct product,
                                          @Nullable ICallbackOfACE callback) {
	    if(product == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                List<String> querys = product.toQueryString();
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    if (!StringUtils.isEmpty(payName)) {
                        params.put("paymentMethod", payName);
                    }
                    params.put("productQuery", item);
                    BaseTask task = createTask(130, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
	}

    public static void sendPaymentProductList(@Nullable String payName, @Nullable List<AceProduct> products) {
        sendPaymentProductList(payName, products, null);
	}

	/**
	 * List form of sendPaymentProduct under code 13099, using the strings from
	 * AceProduct.toProductListQueryString.
	 */
	public static void sendPaymentProductList(@Nullable String payName,
                                              @Nullable List<AceProduct> products,
                                              @Nullable ICallbackOfACE callback) {
	    if(products == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                List<String> querys = AceProduct.toProductListQueryString(products);
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    if (!StringUtils.isEmpty(payName)) {
                        params.put("paymentMethod", payName);
                    }
                    params.put("productQuery", item);
                    BaseTask task = createTask(13099, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
	}

    public static void sendReview(@Nullable String productNumber, @Nullable String reviewContents, int score) {
        sendReview(productNumber, reviewContents, score, (ICallbackOfACE) null);
	}

    /**
     * Code 114. The product number and contents are omitted when empty, but score is always sent,
     * including 0 and negative values.
     */
    public static void sendReview(@Nullable String productNumber, @Nullable String reviewContents, int score,
                                  @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if(!StringUtils.isEmpty(productNumber)) {
            params.put("productNumber", productNumber);
        }
        if(!StringUtils.isEmpty(reviewContents)) {
            params.put("reviewContents", reviewContents);
        }
        params.put("score", score);
        RequestSource factory = AceSdk.getEventLogger();
        if( factory != null){
            factory.create().setCallback(createTask(114, params, callback));
        }
    }

	public static void sendShare(@Nullable String productNumber,
								 @Nullable String snsName) {
        sendShare(productNumber, snsName, null);
	}

    /**
     * Code 180. Both keys are always present, with an empty string standing in for a null or empty
     * value.
     */
    public static void sendShare(@Nullable String productNumber,
                                 @Nullable String snsName,
                                 @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if(!StringUtils.isEmpty(productNumber)) {
            params.put("productNumber", productNumber);
        } else {
            params.put("productNumber", "");
        }
        if(!StringUtils.isEmpty(snsName)) {
            params.put("snsName", snsName);
        } else {
            params.put("snsName", "");
        }
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(180, params, callback));
        }
    }

	public static void sendCall(@Nullable String phoneNumber) {
        sendCall(phoneNumber, null);
	}

	/**
	 * Code 131, with phoneNumber always present and empty when none was given.
	 */
	public static void sendCall(@Nullable String phoneNumber,
								@Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if(!StringUtils.isEmpty(phoneNumber)) {
            params.put("phoneNumber", phoneNumber);
        } else {
            params.put("phoneNumber", "");
        }
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(131, params, callback));
        }
	}

	public static void sendWishlistItem(@Nullable AceProduct product) {
		sendWishlistItem(product, null);
	}

	/**
	 * Same as sendOrderItem but code 133, again with a timestamp as orderNumber.
	 */
	public static void sendWishlistItem(@Nullable AceProduct product,
										@Nullable ICallbackOfACE callback) {
	    if (product == null) {
	        return;
        } else {
            RequestSource factory = AceSdk.getEventLogger();
            if (factory != null) {
                String orderNumber = String.valueOf(System.currentTimeMillis());
                List<String> querys = product.toQueryString();
                for (String item : querys) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("productQuery", item);
                    params.put("orderNumber", orderNumber);
                    BaseTask task = createTask(133, params, callback);
                    factory.create().setCallback(task);
                }
            }
        }
	}

    /**
     * Copies only as, ms, tk and gsck from the map into a CODE_INSTALL_REFERRER task; other keys
     * are ignored. An absent key is debug-logged, and a present but empty one is dropped silently.
     * For example, {as=x, tk=} gives params {as=x} and logs the missing ms and gsck. m itself must
     * not be null.
     */
    public static void sendAdTrack(@NonNull Map<String, String> m, @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        String value;
        if(m.containsKey("as")) {
            value = m.get("as");
            if (!StringUtils.isEmpty(value)) {
                params.put("as", value);
            }
        } else {
            LocalLogger.debug(TAG, "not contained as key.");
        }
        if(m.containsKey("ms")) {
            value = m.get("ms");
            if (!StringUtils.isEmpty(value)) {
                params.put("ms", value);
            }
        } else {
            LocalLogger.debug(TAG, "not contained ms key.");
        }
        if(m.containsKey("tk")) {
            value = m.get("tk");
            if (!StringUtils.isEmpty(value)) {
                params.put("tk", value);
            }
        } else {
            LocalLogger.debug(TAG, "not contained tk key.");
        }
        if(m.containsKey("gsck")) {
            value = m.get("gsck");
            if (!StringUtils.isEmpty(value)) {
                params.put("gsck", value);
            }
        } else {
            LocalLogger.debug(TAG, "not contained gsck key.");
        }
        RequestSource factory = AceSdk.getEventLogger();
        if (factory != null) {
            BaseTask task = createTask(SdkConfig.EventCodes.CODE_INSTALL_REFERRER, params, callback);
            factory.create().setCallback(task);
        }
    }

    private static void handleIntent(@Nullable Intent intent) {
        handleIntent(intent, null);
    }

    /**
     * Classifies the intent. A non-empty acp_push extra makes it a push event. Otherwise, a
     * non-empty URI query makes it a deep link: as, ms, tk and gsck are lifted into their own
     * keys, and the rest of the query is re-encoded as prmt. The running code is used unless
     * tracking is enabled and create() returns an empty WaitingTaskQueue; in that case the start
     * code, and so a different task class, is used.
     */
    private static void handleIntent(@Nullable Intent intent,
                                     @Nullable ICallbackOfACE callback) {
        if (intent == null) {
            return;
        }
        RequestSource factory = AceSdk.getEventLogger();
        // 0 means no event has been found yet; it is checked before the deep-link branch and again
        // before sending.
        int logsource = 0;
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        String value;
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("acp_push")) {
            // An acp_push extra that is empty leaves logsource at 0, so the intent is then checked
            // for a deep link instead.
            if (!TextUtils.isEmpty(value = bundle.getString("acp_push"))) {
             // if push. switch logsource
                logsource = SdkConfig.EventCodes.CODE_PUSH_RUNNING;
                // For a push, this value is the only parameter besides none from the URI, because
                // the deep-link branch below is skipped.
                params.put("acp_push", value);
                if (factory != null) {
                    ITaskQueue callback2 = factory.create();
                    // The code changes only when all three hold: tracking is enabled, create()
                    // returns a WaitingTaskQueue, and that queue holds no tasks. Otherwise 3210 stays.
                    if (TrackingManager.getInstance().isEnabled()) {
                        if (callback2 instanceof WaitingTaskQueue) {
                            if (((WaitingTaskQueue)callback2).getSize() == 0) {
                                // if empty queue.
                                logsource = SdkConfig.EventCodes.CODE_PUSH_START;
                            }
                        }
                    }
                }
            }
        }
        if(logsource == 0) {
            // not push.
            Uri uri = intent.getData();
            if(uri != null) {
                value = uri.getQuery();
                if (!TextUtils.isEmpty(value)) {
                    // Each known key found is copied to params and removed from q, so only the
                    // other parameters end up in prmt.
                    Map<String, String> q = DeviceInfo.parseUrlParams(value);
                    // if existed-tk param.
                    if (q.containsKey("tk")) {
                        params.put("tk", StringUtils.defaultIfEmpty(q.get("tk"), ""));
                        q.remove("tk");
                    }
                    // if existed-gsck param.
                    if (q.containsKey("gsck")) {
                        params.put("gsck", StringUtils.defaultIfEmpty(q.get("gsck"), ""));
                        q.remove("gsck");
                    }
                    // if existed-as param.
                    if (q.containsKey("as")) {
                        params.put("as", StringUtils.defaultIfEmpty(q.get("as"), ""));
                        q.remove("as");
                    }
                    // if existed-ms param.
                    if (q.containsKey("ms")) {
                        params.put("ms", StringUtils.defaultIfEmpty(q.get("ms"), ""));
                        q.remove("ms");
                    }
                    // re-encode the remaining parameters; only the query part of this URI is used
                    Uri tmpUri;
                    Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("www.tracker.example");
                    // appendQueryParameter percent-encodes each key and value, in q's iteration
                    // order. For example, a parsed map of {tk=1, page=a b} moves tk to params and
                    // gives prmt page=a%20b.
                    for (Object o : q.keySet()) {
                        String key = (String) o;
                        String val = q.get(key);
                        builder.appendQueryParameter(key, val);
                    }

                    tmpUri = builder.build();
                    value = tmpUri.getEncodedQuery();

                    // When every parameter was one of the four known keys, no query is built and
                    // prmt is left out.
                    if (!TextUtils.isEmpty(value)) {
                        params.put("prmt", value);
                    }
                     // switch logsource.
                    logsource = SdkConfig.EventCodes.CODE_DEEP_LINK_RUNNING;
                    if (factory != null) {
                        // Same start-versus-running rule as for push. CODE_DEEP_LINK_START, and so
                        // a ParamTask, is used only for an empty WaitingTaskQueue while tracking
                        // is enabled. Otherwise CODE_DEEP_LINK_RUNNING gives a PageViewTask.
                        ITaskQueue callback2 = factory.create();
                        if (TrackingManager.getInstance().isEnabled()) {
                            if (callback2 instanceof WaitingTaskQueue) {
                                if (((WaitingTaskQueue)callback2).getSize() == 0) {
                                     // if empty queue.
                                    logsource = SdkConfig.EventCodes.CODE_DEEP_LINK_START;
                                }
                            }
                        }
                    }
                }
            }
        }

        // With neither a push extra nor a URI query, nothing is sent.
        if (logsource == 0) {
            return;
        }

        if (factory != null) {
            BaseTask task = createTask(logsource, params, callback);
            // create() is called again here for the actual send; the earlier calls only inspected
            // the queue size.
            factory.create().setCallback(task);
        }
    }
    public static void handleIntent(@Nullable Context context,
                                    @Nullable Intent intent) {
        handleIntent(context, intent, null);
    }

    /**
     * The context is not used; only the intent and callback are passed on.
     */
    public static void handleIntent(@Nullable Context context,
                                    @Nullable Intent intent,
                                    @Nullable ICallbackOfACE callback) {
        handleIntent(intent, callback);
    }

    public static void trackPageView(@NonNull Context context, boolean sendPageViewEvent) {
        trackPageView(context, sendPageViewEvent, null);
    }

    /**
     * Only an Activity has an intent to inspect, so other contexts go straight to the optional
     * page view. AceTM.pv runs after any push or deep-link task has been queued.
     */
    public static void trackPageView(@NonNull Context context, boolean sendPageViewEvent,
                                     @Nullable ICallbackOfACE callback) {
        if (context instanceof Activity) {
            handleIntent(((Activity) context).getIntent(), callback);
        }

        if (sendPageViewEvent) {
            AceTM.pv(context);
        }
    }

	public static void sendError(@Nullable Context context,
								 int errCode,
								 @Nullable String reason) {
        sendError(context, errCode, reason, null);
	}

	/**
	 * Code 113, an ErrorReportTask. errCode is always sent; reason is sent only when non-empty.
	 */
	public static void sendError(@Nullable Context context,
								 int errCode,
								 @Nullable String reason,
                                 @Nullable ICallbackOfACE callback) {
		ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
		if (context != null) {
			params.put("context", context);
		}
		params.put("errCode", errCode);
		if (!StringUtils.isEmpty(reason)) {
			params.put("reason", reason);
		}
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(113, params, callback));
        }
	}

	public static void sendPageView(@Nullable Context context,
									@Nullable String pageName) {
        sendPageView(context, pageName, null);
	}

    /**
     * Code 106, which createTask maps to PageErrorTask.
     */
    public static void sendPageView(@Nullable Context context,
                                    @Nullable String pageName,
                                    @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }
        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(106, params, callback));
        }
    }

	/**
	 * Reduces the WebView's URL to a path and sends it as page event 1400 with a WebViewCallback,
	 * so the result can be fed back into the same WebView. Nothing is sent when the WebView has no
	 * URL.
	 */
	public static void sendWebViewUrl(@NonNull WebView targetView) {
        String url = targetView.getUrl();

        if(TextUtils.isEmpty(url)) {
            return;
        } else {
            // A WebView without a context skips the files-directory step but is still sent, with
            // no context parameter.
            Context ctx = targetView.getContext();
            if(ctx != null) {
                String filesDir = ctx.getFilesDir().getAbsolutePath();
                if(url.contains(filesDir)){
                    url = url.replaceFirst(filesDir, "");
                }
            }
            // if http/https url.
            if(url.matches("^(?i)(http|https).*")) {
                url = url.replaceFirst("^(https?://)[^/]*/?", "");
                // if file url.
            } else if(url.matches("^(?i)(file).*")) {
                // Continuing the file example, the scheme, the empty host and the slash are
                // dropped, giving www/index.html.
                url = url.replaceFirst("^(file?://)[^/]*/?", "");
            }

            // sendPageEvent puts the task on the TaskQueue singleton, not on the event logger's
            // queue.
            sendPageEvent(1400, ctx, url, new WebViewCallback(targetView));
        }
    }

    public static void sendParams(@Nullable String parameters) {
        sendParams(parameters, null);
    }

    /**
     * Code 163, a ParamsRequestTask. A null string sends nothing, while an empty one still sends a
     * task, just without the parameters key.
     */
    public static void sendParams(@Nullable String parameters,
                                  @Nullable ICallbackOfACE callback) {

        if (parameters == null) {
            return;
        }
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if(!TextUtils.isEmpty(parameters)){
            params.put("parameters", parameters);
        }
        RequestSource factory = AceSdk.getEventLogger();
        if (factory != null) {
            BaseTask task = createTask(163, params, callback);
            factory.create().setCallback(task);
        }
    }

    public static void sendJson(@Nullable Context context,
                                @Nullable JSONObject jsonObject) {
        sendJson(context, jsonObject, null);
    }

	/**
	 * Unlike sendJsonEvent, this uses CODE_FAILED_LOG_SEND, so the JSON goes out as an
	 * ApiRequestTask. The task goes to the TaskQueue singleton without checking the event logger.
	 */
	public static void sendJson(@Nullable Context context,
								@Nullable JSONObject jsonObject,
                                @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (jsonObject != null) {
            params.put("jsonObject", jsonObject);
        }

        BaseTask task = createTask(SdkConfig.EventCodes.CODE_FAILED_LOG_SEND, params, callback);
        TaskQueue.getInstance().setCallback(task);

	}

	/**
	 * Code 161, a JsonLogTask, queued through the event logger.
	 */
	private static void sendJsonEvent(@Nullable Context context,
									  @Nullable JSONObject jsonObject,
                                      @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (jsonObject != null) {
            params.put("jsonObject", jsonObject);
        }

        RequestSource factory = AceSdk.getEventLogger();
        if (factory != null) {
            BaseTask task = createTask(161, params, callback);
            factory.create().setCallback(task);
        }
	}

	public static void sendUserProfile(@Nullable Context context,
									   @Nullable String pageName,
									   @Nullable String userID,
									   int userAge,
									   @Nullable AceTM.Gender userGender,
									   int group1,
									   int group2,
									   int group3,
									   int group4,
									   int group5) {
        sendUserProfile(context, pageName, userID, userAge, userGender, group1, group2, group3, group4, group5, null);
	}

	/**
	 * Code 152, which createTask maps to LoginPageViewTask. Age and the five group values are always
	 * sent, so 0 goes out as 0. gender is stored as the AceTM.Gender value itself.
	 */
	public static void sendUserProfile(@Nullable Context context,
									   @Nullable String pageName,
									   @Nullable String userID,
									   int userAge,
									   @Nullable AceTM.Gender userGender,
									   int group1,
									   int group2,
									   int group3,
									   int group4,
									   int group5,
                                       @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }
        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }
        if (!StringUtils.isEmpty(userID)) {
            params.put("userID", userID);
        }

        params.put("age", userAge);

        if (userGender != null) {
            params.put("gender", userGender);
        }

        params.put("group_1", group1);
        params.put("group_2", group2);
        params.put("group_3", group3);
        params.put("group_4", group4);
        params.put("group_5", group5);

        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(152, params, callback));
        }
	}

	public static void sendUserLogin(@Nullable Context context,
									 @Nullable String userID) {
		sendUserLogin(context, userID, (ICallbackOfACE) null);
	}

	/**
	 * Code 150, which createTask maps to UserProfileTask; userID is left out when empty.
	 */
	public static void sendUserLogin(@Nullable Context context,
									 @Nullable String userID,
                                     @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(userID)) {
            params.put("userID", userID);
        }

        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(150, params, callback));
        }
	}

	public static void sendUserValue(@Nullable Context context,
									 @Nullable String userID,
									 int userValue) {
        sendUserValue(context, userID, userValue, null);
	}

	/**
	 * Code 151, a UserInfoTask. userValue is always sent, even when it is 0.
	 */
	public static void sendUserValue(@Nullable Context context,
									 @Nullable String userID,
									 int userValue,
                                     @Nullable ICallbackOfACE callback) {
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(userID)) {
            params.put("userID", userID);
        }

        params.put("userValue", userValue);

        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(151, params, callback));
        }
	}

	public static void sendLaunch(@Nullable Context context) {
        sendLaunch(context, (ICallbackOfACE) null);
	}
    /**
     * Code 101, a PageViewTask carrying at most the context.
     */
    public static void sendLaunch(@Nullable Context context,
                                  @Nullable ICallbackOfACE callback) {

        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(101, params, callback));
        }
    }

	public static void sendPageStart(@Nullable Context context,
									 @Nullable String pageName) {
        sendPageStart(context, pageName, null);
	}

	/**
	 * Code 100, a PageViewTask with the context and page name when present.
	 */
	public static void sendPageStart(@Nullable Context context,
									 @Nullable String pageName,
                                     @Nullable ICallbackOfACE callback) {

        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        if (context != null) {
            params.put("context", context);
        }

        if (!StringUtils.isEmpty(pageName)) {
            params.put("pageName", pageName);
        }
        RequestSource factory = AceSdk.getEventLogger();
        if(factory != null){
            factory.create().setCallback(createTask(100, params, callback));
        }
	}

	/**
	 * Builds a page event for any code and queues it on the TaskQueue singleton. The event logger
	 * is checked only as a gate: when it is null, the parameters are discarded and no task is
	 * built. A null task, from a disabled policy or an unmapped code, is logged and dropped
	 * instead of queued.
	 */
	public static void sendPageEvent(int logsource,
					  @Nullable Context context,
					  @Nullable String pageName,
                      @Nullable ICallbackOfACE callback) {
		ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
		if (context != null) {
			params.put("context", context);
		}

		if (!StringUtils.isEmpty(pageName)) {
			params.put("pageName", pageName);
		}


		if (null == AceSdk.getEventLogger()) {
			return;
		}

        BaseTask task = createTask(logsource, params, callback);

		if (null == task) {
			LocalLogger.debug(TAG, "task object is null");
			return;
		}

		TaskQueue.getInstance().setCallback(task);
	}
}
