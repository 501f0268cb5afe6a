/*
 * Runs one background sender that takes query strings from a bounded in-memory queue, prefixes
 * each with the policy's collection domain and sends it as an HTTP GET. Callers hand work in
 * through addTask or addSendQueue, which put any queries held in encrypted preferences ahead of
 * the new one. A failed send moves the failed query and everything still queued back into that
 * storage, so it is retried when the next query arrives. Logger parameters skip the queue and are
 * sent once on the caller's thread. The loop stops for good on a refused send policy, a missing
 * domain, a force-stop header or any other exception.
 */
package com.cyvirio.android.acetm.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;
import com.cyvirio.android.acetm.parameter.AceTMLoggerParameter;
import com.cyvirio.android.acetm.policy.AcePolicy;
import com.cyvirio.android.acetm.policy.ForceStopException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SendThread extends Thread {

    /**
     * Its parameter is built on the thread calling addTask, not on this sender thread.
     */
    interface Task {
        AceParameter buildParameter();
    }

    /**
     * Holds at most 100 query strings, the capacity set in the constructor; loadQueue leaves
     * whatever does not fit in storage.
     */
    private LinkedBlockingQueue<String> mSendQueue;
    private Context mContext;

    public SendThread(Context mContext) {
        this.mContext = mContext;
        mSendQueue = new LinkedBlockingQueue<>(100);
    }

    @Override
    public final void run() {

        String queueObjectStr = null;

        AceLocalLogger.infoPrint("###Start AcmTM Query Send Thread ###");

        // Device 정보를 최초 읽어오기 위함.
        Environment.getAdvertisingId(mContext);
        // 처음 정책을 저장시키기 위함 .
        AcePolicy.requestPolicy(mContext);


        try {

            // TM 정책 확인
            if (!AcePolicy.isSendAllow(mContext)) {
                // The catch below handles this by deleting all stored policy before the thread
                // ends.
                throw new ForceStopException();
            }

            // 전송 서버 유효성 검사
            if (AcePolicy.getCpDomain(mContext) == null) {
                throw new RuntimeException(" 전송 서버를 찾을 수 없습니다.");
            }

            // Each pass sends one query; the loop is left only through an exception.
            while (true) {

                // 최초 실행한 경우 유입 정보 확인까지 대기.
                if (Environment.isFirstExecute(mContext)) {
                    AceLocalLogger.releasePrint("### 유입 정보 확인을 위하여 전송 큐가 잠시 대기합니다. 최대 60초가 소요됩니다. ###");

                    // Waits on this thread object's monitor, the same lock that loadQueue and
                    // saveQueue hold; once notified, the first-run check is made again.
                    synchronized (this) {
                        wait();
                    }
                    continue;
                }

                // Blocks until addTask or addSendQueue offers a query.
                queueObjectStr = (String) mSendQueue.take();

                String sendUrl;

                sendUrl = makeSendUrl(queueObjectStr);

                // After saveQueue the in-memory queue is empty, so take() blocks until the next
                // query arrives, and loadQueue then puts the stored ones back ahead of it.
                if (!sendLog(sendUrl)) {
                    // 서버 전송에 실패한 경우(TimeOut, 정책 확인 ),
                    // 실패한 파라메터와 큐에 남아있던 파라메터를 SharedPreference에 저장.
                    saveQueue(queueObjectStr);
                } else {
                    // Matches the UTF-8 URL-encoded form of "FP:" anywhere in the full URL.
                    if (sendUrl.contains(URLEncoder.encode("FP:", "utf-8")))
                        Thread.sleep(3000);//지문값 전송 완료면  3초간 대기
                }
            }

        } catch (InterruptedException e) {
            // Interruption during wait(), take() or sleep() ends the thread; queries still in
            // memory are not saved here.
            AceLocalLogger.errorPrint(mContext, "###Thread Error:" + e.getLocalizedMessage() + "###", e);
        } catch (ForceStopException e) {
            AceLocalLogger.errorPrint(
                    "### AecCounter 정책 문제로인해 강제로 SDK 를 종료합니다. ###",
                    e);
            // ForceStopException can come from the policy check above or from a Cp-Force-Stop
            // header seen in sendLog.
            AcePolicy.deleteAllPolicy(mContext);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(
                    "### AceTM Thread 에 에러가 발생했습니다. AceTM SDK 를 강제 종료합니다. ###",
                    e);
        }

    }

    /**
     * Runs on the caller's thread; being synchronized with saveQueue keeps a reload and a failure
     * save from interleaving on storage.
     */
    private synchronized void loadQueue(String addParameter) {
        Queue<String> loadQueue = EncryptSharedPreferences.getInstance(mContext).loadQueueObject(mContext);
        loadQueue.add(addParameter);

        // Stored queries enter ahead of the new one and keep their order. Queries that do not fit
        // while 100 wait stay in the loaded queue, which is then saved, so storage keeps only those.
        while (loadQueue.size() > 0) {
            // offer returns false instead of blocking once 100 queries wait.
            if (!mSendQueue.offer(loadQueue.peek())) {
                break;
            }
            loadQueue.poll();
        }

        EncryptSharedPreferences.getInstance(mContext).saveQueueObject(mContext, loadQueue);
    }

    /**
     * A null failParameter only moves the queued and already stored queries.
     */
    private synchronized void saveQueue(String failParameter) {
        Queue<String> appendQueue = new LinkedList<>();

        // The failed query is stored first, followed by the remaining queue and any queries already
        // stored, in order, so the send order survives a reload.
        if (failParameter != null) {
            appendQueue.add(failParameter);
        }

        while (mSendQueue.size() > 0) {
            appendQueue.add(mSendQueue.poll());
        }
        appendQueue.addAll(EncryptSharedPreferences.getInstance(mContext).loadQueueObject(mContext));

        EncryptSharedPreferences.getInstance(mContext).saveQueueObject(mContext, appendQueue);
    }

    private String makeSendUrl(String queryString) {
        // tk is a shared static used by one query only; if convertParameter returns null (an aem
        // other than PV), tk stays for a later query.
        if (AceParameter.tk != null) {
            String converted = convertParameter(queryString, "tk", AceParameter.tk);

            //tk 변환에 성공한 경우 있다. 일회성이기 때문에 tk 초기화 시킨다.

            if (converted != null) {
                queryString = converted;
                AceParameter.tk = null;
            }
        }

        // 저장된 dsc 값이 있으면 쿼리에 반영한다.
        String dsc = Environment.loadDsc(mContext);
        // Unlike tk, dsc is applied on every send.
        if (dsc != null && dsc.length() > 0) {

            final String converted = convertParameter(queryString, "dsc", dsc);

            if (converted != null) {
                queryString = converted;
            }
        }


        // The domain is prefixed as is, so the query string carries its own leading "?", which
        // addSendQueue ensures.
        return AcePolicy.getCpDomain(mContext) + queryString;
    }

    /**
     * 쿼리 스트링의 파라메터 값을 변경하고, 없으면 추가한다.
     *
     * @param querySrc   전체 쿼리 스트링
     * @param paramName  파라메터명(tk, dsc 등)
     * @param paramValue 파라메터 값
     * @return 변조된 쿼리 스트링(실패시 null)
     */
    private String convertParameter(String querySrc, String paramName, String paramValue) {
        String queryResult = "";
        boolean isConvert = false;

        if (querySrc != null) {
            // Example with dsc "d": "?aem=PV&x=1" is rebuilt pair by pair, no name equals dsc, so
            // "&dsc=d" is appended, giving "?aem=PV&x=1&dsc=d"; "?aem=CL&x=1" returns null at the
            // aem pair.
            String[] queryArray = querySrc.split("&");

            for (String query : queryArray) {
                // A pair without "=" gets an empty value and is written back as "name=".
                String[] paramArray = query.split("=");

                if (paramArray != null) {
                    if (queryResult.length() > 0)
                        queryResult += "&";

                    String param1 = "";
                    String param2 = "";

                    if (paramArray.length > 0)
                        param1 = paramArray[0];
                    if (paramArray.length > 1)
                        param2 = paramArray[1];

                    // Strips the "?" that leads the first pair before the aem check.
                    String name = param1.startsWith("?") ? param1.substring(1) : param1;


                    // PV 가 아닌 aem 이 있으면 변환하지 않는다.
                    if ("aem".equals(name) && !"PV".equalsIgnoreCase(param2)) {
                        return null;
                    }


                    if (paramName.equals(param1)) {
                        queryResult += param1 + "=" + paramValue;
                        isConvert = true;
                    } else {
                        queryResult += param1 + "=" + param2;
                    }
                }
            }
        } else {
            return null;
        }

        // A name not found is added as a new pair at the end.
        if (!isConvert) {
            queryResult += "&" + paramName + "=" + paramValue;
        }

        return queryResult;
    }

    /**
     * @return 성공시 true 실패시 false
     */
    private boolean sendLog(String sendQuery) throws ForceStopException {
        AceLocalLogger.infoPrint(mContext, "###Send Try:" + sendQuery + "###");

        boolean returnValue;

        HttpURLConnection con = null;

        try {
            // ForceStopException is not an IOException, so it passes up to run, while finally
            // still disconnects.
            con = (HttpURLConnection) new URL(sendQuery).openConnection();
            con.addRequestProperty("X-AceAPI-Key", InternalAceTM.getInstance().getAppKey());

            // 쿠키 연동
            String cookie = Environment.getCookie(mContext);
            if (cookie.length() > 0) {
                con.addRequestProperty("Cookie", cookie);
                AceLocalLogger.infoPrint(mContext, "###Add Cookie###");
            }

            // 2 s to connect and 5 s to read; a timeout is an IOException and counts as a failed
            // send.
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            con.setDoInput(true);
            con.setRequestMethod("GET");
            con.connect();
            // Only status 200 counts as success; any other status returns false and the query is
            // stored for retry.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String stopCode = con.getHeaderField("Cp-Force-Stop");

                if (!TextUtils.isEmpty(stopCode) && stopCode.equals("1")) {
                    throw new ForceStopException();
                }

                returnValue = true;
                AceLocalLogger.infoPrint(mContext, "###Send Success###");

            } else {
                returnValue = false;
                AceLocalLogger.errorPrint(mContext, "###Send Error:Response Code " + con.getResponseCode() + "###");
            }
        } catch (SocketException e) {
            returnValue = false;
            AceLocalLogger.errorPrint(mContext, "###Send Error:" + e.getLocalizedMessage() + "###", e);
        } catch (IOException e) {
            returnValue = false;
            AceLocalLogger.errorPrint(mContext, "###Send Error:" + e.getLocalizedMessage() + "###", e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return returnValue;
    }

    /**
     * Sends once with the same key header and timeouts; failures are dropped and nothing is stored
     * or retried.
     */
    private void sendSdkLog(String sendQuery) {

        HttpURLConnection httpURLConnection = null;
        final int CONNECTION_TIME = 2000;
        final int READ_TIME = 5000;

        try {
            httpURLConnection = (HttpURLConnection) new URL(sendQuery).openConnection();
            httpURLConnection.addRequestProperty("X-AceAPI-Key", InternalAceTM.getInstance().getAppKey());
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(CONNECTION_TIME);
            httpURLConnection.setReadTimeout(READ_TIME);

            httpURLConnection.connect();
        } catch (IOException e) {

        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }


    /**
     * Both branches run on the caller's thread, so the send or the storage work happens there.
     */
    public void addTask(@NonNull Task task) {
        AceParameter parameter = task.buildParameter();
        if (parameter instanceof AceTMLoggerParameter) {
            sendSdkLog(makeSendUrl(parameter.toQueryString()));
        } else {
            loadQueue(parameter.toQueryString());
        }
    }

    /**
     * 파라메터만 따로 온 경우 전송 큐에 넣는다.
     *
     * @param parameter 쿼리 스트링
     */
    public void addSendQueue(String parameter) {

        // Null or empty strings are dropped.
        if (!TextUtils.isEmpty(parameter)) {

            // 쿼리 스트링이 "?"로 시작하도록 맞춘다.

            char startStr = parameter.charAt(0);

            // "&a=1" and "a=1" both become "?a=1"; "?a=1" is kept as is.
            if (startStr == '&') {
                parameter = "?" + parameter.substring(1, parameter.length());
            } else if (startStr != '?') {
                parameter = "?" + parameter;
            }

            loadQueue(parameter);
        }
    }
}
