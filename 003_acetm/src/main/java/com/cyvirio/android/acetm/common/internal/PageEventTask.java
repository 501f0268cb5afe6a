/*
 * Runs one page or product event as a task. onStart copies the page name, context and event values
 * from the params map into the shared AceSettings and TrackingManager instances. onReady sends a
 * request whose URL TrackingManager builds. onCompleted or onFailed then report the outcome to
 * callback as JSON. Which values are copied depends on logSource: 137 and 138 carry product
 * fields, and 190 and 19099 carry a search keyword. onRelease nulls these AceSettings values
 * again.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageEventTask extends PageViewTask {

    private final String tag = PageEventTask.class.getSimpleName();

    /**
     * params may be null, in which case onStart reads nothing from it.
     */
    PageEventTask(final int logType,
                         @Nullable Map<String,Object> params,
                         @Nullable ICallbackOfACE doneWorkCallback) {
        super(logType, params, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable final TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        // 호출할 때 파라미터로 전달받았던 값을 이용해 각 변수에 값을 저장해 둔다.
        // 값이 없으면 기본값을 설정해 둔다.
        String pageName = null;
        String productCategory = null;
        String productImageURL = null;
        String productPrice = null;
        String productNumber = null;
        String productName = null;
        String keywords = null;

        // Values are cast directly, so a key holding the wrong type throws ClassCastException, and
        // callbackForTask is then never notified.
        if (params != null) {
            if (params.containsKey("context")) {
                // Overwrites the inherited context only when the key is present.
                context = (Context) params.get("context");
            }
            if (params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
        }

        final AceSettings aceSettings = AceSettings.getInstance();
        final TrackingManager trackingManager = TrackingManager.getInstance();

        // Any other logSource falls through with no page view and no stored values, but the task
        // still completes.
        switch (logSource) {
            // 로그 타입에 따라 달라지는 부분에 대해서 처리한다.
            case 137:
            case 138:
                // The page view is named by pageName when given, otherwise by the context's path;
                // with neither, no page view is started.
                if (null != pageName) {
                    trackingManager.startPageView(pageName);
                } else if (null != context) {
                    trackingManager.startPageView(DeviceInfo.getContextPath(context));
                }

                // Absent keys leave their local at null, and null is still written below, clearing
                // whatever an earlier event left in AceSettings. The setters keep their existing
                // names: category goes to connection type, name to product detail, image URL to
                // package install URL, number to phone number and price to priority.
                if (params != null) {
                    if (params.containsKey("productCategory")) {
                        productCategory = (String) params.get("productCategory");
                    }
                    if (params.containsKey("productImageURL")) {
                        productImageURL = (String) params.get("productImageURL");
                    }
                    if (params.containsKey("productPrice")) {
                        productPrice = (String) params.get("productPrice");
                    }
                    if (params.containsKey("productNumber")) {
                        productNumber = (String) params.get("productNumber");
                    }
                    if (params.containsKey("productName")) {
                        productName = (String) params.get("productName");
                    }
                }

                // 수집한 이벤트 값을 전역으로 접근할 수 있도록 저장한다.
                aceSettings.setConnectionType(productCategory);
                aceSettings.setProductDetail(productName);
                aceSettings.setPackageInstallUrl(productImageURL);
                aceSettings.setPhoneNumber(productNumber);
                aceSettings.setPriority(productPrice);
                break;

            case 190:
            case 19099:
                // Uses the same page-view naming rule as the product case.
                if (null != pageName) {
                    trackingManager.startPageView(pageName);
                } else if (null != context) {
                    trackingManager.startPageView(DeviceInfo.getContextPath(context));
                }

                // Without a "keyword" entry, null is written, clearing any earlier keyword.
                if (params != null && params.containsKey("keyword")) {
                    keywords = (String) params.get("keyword");
                }
                aceSettings.setInputKeyword(keywords);
                break;
        }

        // getStartNanos identifies the task in every log line and in the taskHash sent to
        // callback.
        LocalLogger.debug(tag, String.format(Locale.getDefault(),
                "%d, doWork result _params: %s", getStartNanos(), trackingManager.toString()));

        // onComplete runs synchronously at the end of onStart; a null callbackForTask skips only
        // this notification.
        if (callbackForTask != null) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        // 이벤트 전송
        final HttpSender sender = new ApiRequest();
        // The URL is given as a supplier, so buildUrl runs when the sender calls get(), not at
        // this point.
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return TrackingManager.getInstance().buildUrl("GET");
            }
        });
        // Both outcomes come back into this task's own onCompleted and onFailed, which forward
        // them to callback.
        sender.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable cause) {
                onFailed(cause);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);
        LocalLogger.debug(tag, String.format(Locale.getDefault(),
                "%d, completed done", getStartNanos()));

        // 완료 사실 전달
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(), PageEventTask.class.getSimpleName()));
            try {
                final JSONObject doneWorkResult = new JSONObject();
                // Example: a start time of 123456 and a null response produce
                // {"taskHash":"123456"}; a non-null response is added under "response" as its
                // toJson().
                doneWorkResult.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    doneWorkResult.put("response", response.toJson());
                }
                // If building the JSON throws, the stack trace is printed and completed is never
                // called.
                callback.completed(doneWorkResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);

        // 실패 사실 전달
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(), PageEventTask.class.getSimpleName()));
            try {
                final JSONObject doneWorkResult = new JSONObject();
                doneWorkResult.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    // 원인 예외가 없으면 전달받은 예외 자체를 기록한다.
                    Throwable reason = cause.getCause() != null ? cause.getCause() : cause;
                    // Only one level is unwrapped: an exception wrapping an IOException records
                    // the IOException's toString, even if that IOException has its own cause.
                    doneWorkResult.put("cause", reason.toString());
                }
                callback.failed(doneWorkResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        LocalLogger.debug(tag, "in doneWork()");

        // 임시 저장해 두었던 값들을 null 처리한다.
        AceSettings aceSettings = AceSettings.getInstance();
        // External referrer is cleared as well, though onStart here never sets it; every other
        // line undoes a setter from onStart.
        aceSettings.setExternalReferrer(null);
        aceSettings.setConnectionType(null);
        aceSettings.setProductDetail(null);
        aceSettings.setPackageInstallUrl(null);
        aceSettings.setPhoneNumber(null);
        aceSettings.setPriority(null);
        aceSettings.setInputKeyword(null);
    }
}
