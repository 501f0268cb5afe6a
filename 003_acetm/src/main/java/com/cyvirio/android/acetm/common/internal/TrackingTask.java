/*
 * Sends one tracking event. onStart writes the event's parameters into the shared settings and
 * TrackingManager singletons, chosen by the numeric log source. onReady then sends a GET request
 * whose URL comes from TrackingManager.buildUrl. The outcome arrives in onCompleted or onFailed,
 * and both call onRelease, which resets TrackingManager and clears the per-event settings fields.
 * A failure is also stored in FailedLogStore as JSON with a running failure count. Because the
 * state is shared, values written by one task stay visible to anything that reads these singletons
 * until onRelease runs.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingTask extends BaseTask {

    private final String tag = TrackingTask.class.getSimpleName();

    /**
     * Private copy of the caller's map, or null. ConcurrentHashMap makes a null key or value in
     * the input throw NullPointerException in the constructor.
     */
    @Nullable
    private ConcurrentHashMap<String, Object> parameters;

    TrackingTask(final int logSource,
                 @Nullable Map<String, Object> parameters,
                 @Nullable ICallbackOfACE callback) {
        super(logSource, callback);
        if (parameters != null) {
            this.parameters = new ConcurrentHashMap<>();
            this.parameters.putAll(parameters);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        AceSettings settings = AceSettings.getInstance();
        final TrackingManager instance = TrackingManager.getInstance();

        // Counters are reset and pending parameters applied for every log source, including
        // sources the switch below does not handle.
        instance.resetCounters();

        // 확장 파라미터 적용
        instance.applyPendingParams();

        // Map the parameters of each log source onto the settings
        switch (this.logSource) {
            // For sources 102 and 10299 (account value "BUY"), paymentMethod goes to setOpenParam,
            // orderNumber to setOriginName, totalPrice to setOriginPath and productQuery to
            // setExternalReferrer. Absent keys write null. All four values must be Strings, so a
            // totalPrice of "12000" works while an Integer 12000 throws ClassCastException.
            case 102:
            case 10299: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("BUY");

                String orderNumber = null;
                String totalPrice = null;
                String productQuery = null;
                String paymentMethod = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("paymentMethod")) {
                        paymentMethod = (String) this.parameters.get("paymentMethod");
                    }

                    if (this.parameters.containsKey("orderNumber")) {
                        orderNumber = (String) this.parameters.get("orderNumber");
                    }

                    if (this.parameters.containsKey("totalPrice")) {
                        totalPrice = (String) this.parameters.get("totalPrice");
                    }

                    if (this.parameters.containsKey("productQuery")) {
                        productQuery = (String) this.parameters.get("productQuery");
                    }
                }

                settings.setOpenParam(paymentMethod);
                settings.setOriginName(orderNumber);
                settings.setOriginPath(totalPrice);
                settings.setExternalReferrer(productQuery);

                // Only this case refreshes the TrackingManager timestamp.
                instance.updateTimestamp();
                break;
            }
            // Cases 133, 110 and 132 differ only in the setAccountEmail value. Each maps
            // productQuery to the external referrer and orderNumber to the origin name, writing
            // null for missing keys.
            case 133: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("WISH");

                String productQuery = null;
                String orderNumber = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("productQuery")) {
                        productQuery = (String) this.parameters.get("productQuery");
                    }

                    if (this.parameters.containsKey("orderNumber")) {
                        orderNumber = (String) this.parameters.get("orderNumber");
                    }
                }

                settings.setExternalReferrer(productQuery);
                settings.setOriginName(orderNumber);
                break;
            }
            case 110: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("CART");

                String productQuery = null;
                String orderNumber = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("productQuery")) {
                        productQuery = (String) this.parameters.get("productQuery");
                    }

                    if (this.parameters.containsKey("orderNumber")) {
                        orderNumber = (String) this.parameters.get("orderNumber");
                    }
                }

                settings.setExternalReferrer(productQuery);
                settings.setOriginName(orderNumber);
                break;
            }
            case 132: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("NOW");

                String productQuery = null;
                String orderNumber = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("productQuery")) {
                        productQuery = (String) this.parameters.get("productQuery");
                    }

                    if (this.parameters.containsKey("orderNumber")) {
                        orderNumber = (String) this.parameters.get("orderNumber");
                    }
                }

                settings.setExternalReferrer(productQuery);
                settings.setOriginName(orderNumber);
                break;
            }
            // Source 114 stores productNumber through setPhoneNumber, reviewContents through
            // setProductName and score through setProductType.
            case 114: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("REVIEW");

                String productNumber = null;
                String productName = null;
                Integer productType = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("productNumber")) {
                        productNumber = (String) this.parameters.get("productNumber");
                    }

                    if (this.parameters.containsKey("reviewContents")) {
                        productName = (String) this.parameters.get("reviewContents");
                    }

                    if (this.parameters.containsKey("score")) {
                        // score must be an Integer, so a Long or String value throws
                        // ClassCastException, while a missing score becomes 0 below.
                        productType = (Integer) this.parameters.get("score");
                    }
                }

                settings.setPhoneNumber(productNumber);
                settings.setProductName(productName);
                productType = productType == null ? 0 : productType;
                settings.setProductType(productType);
                break;
            }
            // Sources 130 and 13099 store paymentMethod through setPaymentNumber and productQuery
            // as the external referrer.
            case 130:
            case 13099: {
                settings.setClientMode("PRODUCT");
                settings.setAccountEmail("PAY");

                String paymentNumber = null;
                String externalReferrer = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("paymentMethod")) {
                        paymentNumber = (String) this.parameters.get("paymentMethod");
                    }

                    if (this.parameters.containsKey("productQuery")) {
                        externalReferrer = (String) this.parameters.get("productQuery");
                    }
                }

                settings.setPaymentNumber(paymentNumber);
                settings.setExternalReferrer(externalReferrer);
                break;
            }
            // Source 131 stores phoneNumber as the external referrer.
            case 131: {
                settings.setClientMode("EVENT");
                settings.setAccountEmail("TEL");

                String externalReferrer = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("phoneNumber")) {
                        externalReferrer = (String) this.parameters.get("phoneNumber");
                    }
                }

                settings.setExternalReferrer(externalReferrer);
                break;
            }
            // Both codes are read before the mode is set, so a non-Integer value throws before any
            // setting of this case changes.
            case 112: {
                Integer bannerCode = null;
                Integer promotionCode = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("bannerCode")) {
                        bannerCode = (Integer) this.parameters.get("bannerCode");
                    }

                    if (this.parameters.containsKey("promotionCode")) {
                        promotionCode = (Integer) this.parameters.get("promotionCode");
                    }
                }

                settings.setClientMode("EVENT");
                settings.setAccountEmail("BV");

                // A missing promotion code becomes 0 and is stored as text, so 15 becomes "15" and
                // none becomes "0". The banner code goes to setSessionMode, also defaulting to 0.
                promotionCode = promotionCode == null ? 0 : promotionCode;
                settings.setExternalReferrer(promotionCode.toString());

                bannerCode = bannerCode == null ? 0 : bannerCode;
                settings.setSessionMode(bannerCode);
                break;
            }

            // Same mapping as case 112, with account value "BC" instead of "BV".
            case 111: {
                Integer bannerCode = null;
                Integer promotionCode = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("bannerCode")) {
                        bannerCode = (Integer) this.parameters.get("bannerCode");
                    }

                    if (this.parameters.containsKey("promotionCode")) {
                        promotionCode = (Integer) this.parameters.get("promotionCode");
                    }
                }

                settings.setClientMode("EVENT");
                settings.setAccountEmail("BC");

                promotionCode = promotionCode == null ? 0 : promotionCode;
                settings.setExternalReferrer(promotionCode.toString());

                bannerCode = bannerCode == null ? 0 : bannerCode;
                settings.setSessionMode(bannerCode);
                break;
            }
            // clickName becomes the external referrer, or null when absent.
            case 109: {
                settings.setClientMode("EVENT");
                settings.setAccountEmail("CLICK");

                String clickName = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("clickName")) {
                        clickName = (String) this.parameters.get("clickName");
                    }
                }

                settings.setExternalReferrer(clickName);
                break;
            }
            // productNumber goes to setPhoneNumber and snsName to the external referrer.
            case 180: {
                settings.setClientMode("EVENT");
                settings.setAccountEmail("SNS");

                String externalReferrer = null;
                String productNumber = null;
                if (this.parameters != null) {
                    if (this.parameters.containsKey("productNumber")) {
                        productNumber = (String) this.parameters.get("productNumber");
                    }

                    if (this.parameters.containsKey("snsName")) {
                        externalReferrer = (String) this.parameters.get("snsName");
                    }
                }

                settings.setPhoneNumber(productNumber);
                settings.setExternalReferrer(externalReferrer);
                break;
            }

            // Any other log source changes no settings and still signals completion below.
            default:
                break;
        }

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), instance.toString()));

        // The task runner is signalled only after the settings are written. No user callback is
        // made here; that waits for the request outcome.
        if (callbackForTask != null) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        // A new sender is built on each call. The URL is given as a supplier, so buildUrl runs
        // when the sender asks for it, not in this method.
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {
            @Override
            @NonNull
            public String get() {
                return TrackingManager.getInstance().buildUrl("GET");
            }
        });

        // Both outcomes route back into this task, so onCompleted or onFailed handle the cleanup
        // and user notification.
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                TrackingTask.this.onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable cause) {
                TrackingTask.this.onFailed(cause);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        // A null response is tolerated: nothing is logged, and the callback object gets no
        // response key.
        if (response != null) {
            LocalLogger.debug(tag, response.toString());
        }
        // onRelease runs before the user callback, so the shared state is already cleared when the
        // caller is told. The callback gets taskHash plus the response JSON when one exists.
        onRelease();

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        try {
            if (this.callback != null) {
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), TrackingTask.class.getSimpleName()));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    jsonObject.put("response", response.toJson());
                }

                this.callback.completed(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);

        try {
            // The task's JSON snapshot is taken before onRelease clears the shared settings and
            // TrackingManager.
            final JSONObject jsonObject = toJson();
            onRelease();

            // A snapshot that already carries a count is incremented, so a record with failedCount
            // 2 is stored with 3. Otherwise the count starts at 1.
            int failedCount = 1;
            if (jsonObject.has("failedCount")) {
                failedCount = jsonObject.getInt("failedCount") + 1;
            }
            jsonObject.put("failedCount", failedCount);

            // The stackTrace key holds the exception message, and the cause key holds the nested
            // Throwable.
            if (cause != null) {
                JSONObject throwable = new JSONObject();
                throwable.put("stackTrace", cause.getMessage());
                throwable.put("cause", cause.getCause());
                jsonObject.put("throwable", throwable);
            }

            // The record is appended as a one-element array only when the SDK context is
            // available. Without a context the failure is only logged.
            final Context context = AceSdk.getContext();
            if (context != null) {
                JSONArray jsonArray = new JSONArray().put(jsonObject);
                FailedLogStore.appendFailedLogs(context, jsonArray);
            }
            Logger.verbose(tag, jsonObject.toString());

            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), jsonObject.toString(2)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs even if building or storing the record failed above, because it has its own
        // try block. The callback gets taskHash and, when present, the nested cause's toString().
        try {
            if (this.callback != null) {
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), TrackingTask.class.getSimpleName()));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null && cause.getCause() != null) {
                    jsonObject.put("cause", cause.getCause().toString());
                }

                this.callback.failed(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the user id and every settings field the switch in onStart can write, setting the
     * numeric ones to 0. Client mode and the account value are not touched, so they keep the last
     * event's values until the next onStart.
     */
    @Override
    public void onRelease() {
        AceSettings settings = AceSettings.getInstance();
        TrackingManager.getInstance().reset();
        settings.setExternalReferrer(null);
        settings.clearUserId();
        settings.setOriginName(null);
        settings.setSessionMode(0);
        settings.setOpenParam(null);
        settings.setOriginPath(null);
        settings.setPaymentNumber(null);
        settings.setPhoneNumber(null);
        settings.setProductName(null);
        settings.setProductType(0);
    }
}
