/*
 * Collects analytics events from an Android app and delivers them as HTTP GET requests on one
 * background thread. Each public static method wraps a parameter builder in a SendTask and pushes
 * it onto a concurrent task queue, then wakes the send thread. The send thread builds each task's
 * parameters and sends SDK-logger entries at once, while every other entry is stored as a query
 * string in a send queue that is saved to encrypted preferences whenever the thread goes idle.
 * init must run before any event method, and the thread sends nothing unless the loaded policy
 * allows it. Two WebView hooks let page loads report page views through a JavaScript bridge named
 * _AceTM.
 */
package com.cyvirio.android.acetm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;
import com.cyvirio.android.acetm.parameter.AceProduct;
import com.cyvirio.android.acetm.parameter.AceTMLoggerParameter;
import com.cyvirio.android.acetm.policy.AceAppInfo;
import com.cyvirio.android.acetm.policy.AcePolicy;
import com.cyvirio.android.acetm.policy.ForceStopException;
import com.cyvirio.android.acetm.webview.AceWebViewInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One process-wide instance owns the send thread and both queues; callers reach it only through
 * the static methods.
 */
public class AceTM {
  /**
   * Set by the first init call and read by getInstance, which throws if it is still null.
   */
  private static AceTM instance;
  /**
   * Caps each queue separately: the task queue in addTask and the send queue in addSendQueue.
   */
  private static final int MAX_SEND_QUEUE_SIZE = 100;

  private final Thread sendThread;
  /**
   * Written by caller threads in addTask and drained by the send thread, so it needs a concurrent
   * queue.
   */
  private Queue<SendTask> taskQueue;
  /**
   * Holds query strings rather than full URLs, so the policy's domain is prefixed only at send
   * time; run() replaces this list with the persisted one.
   */
  private Queue<String> sendQueue;

  private AceTM(@NonNull Context mContext) {
    AceLocalLogger.infoPrint("###AceTM init start###");

    this.sendThread = new SendThread(mContext);
    // As a daemon, the thread does not keep the process alive when only it is left running.
    this.sendThread.setDaemon(true);
    this.taskQueue = new ConcurrentLinkedQueue<>();
    this.sendQueue = new LinkedList<>();
    // Preferences are set up before the thread starts because run() loads the saved send queue
    // from them first.
    EncryptSharedPreferences.getInstance(mContext).init(mContext, Environment.getEncryptKey(mContext));

    this.sendThread.start();

    AceLocalLogger.infoPrint("###AceTm init end###");
  }

  /**
   * Every event method goes through here, so calling any of them before init throws
   * IllegalStateException instead of dropping the event.
   */
  private static synchronized AceTM getInstance() {
    if (AceTM.instance == null) {
      throw new IllegalStateException("어플리케이션 시작시 AceTM.init(context)를 실행해 주세요.");
    }

    return AceTM.instance;
  }

  /**
   * Later calls keep the first instance and its thread, but AceParameter.init still runs each
   * time.
   */
  public static void init(@NonNull Context mContext) {
    if (AceTM.instance == null) {
      AceTM.instance = new AceTM(mContext);
    }

    AceParameter.init(mContext);
  }

  public static void onCreate(@NonNull Context mContext) {
    onCreate(mContext, true);
  }

  /**
   * With autoPv true a page view is queued after the token is read, so that page view's parameters
   * can already use the new token.
   */
  public static void onCreate(@NonNull Context mContext, boolean autoPv) {
    AceParameter.onCreate(mContext);

    if (mContext instanceof Activity) {
      Activity activity = (Activity) mContext;
      Intent intent = activity.getIntent();
      if (intent != null) {
        Uri tkUrl = intent.getData();
        if (tkUrl != null) {
          String tk = tkUrl.getQueryParameter("tk");
          if (tk != null) {
            AceParameter.tk = tk;
          }
        }
      }
    }

    if (autoPv) {
      pv(mContext);
    }
  }

  /**
   * The only consumer of both queues; it uses its own monitor for waiting, and addTask notifies on
   * that same object.
   */
  private final class SendThread extends Thread {
    private Context context;
    private AcePolicy acePolicy;
    private String appKey;

    private SendThread(Context context) {
      this.context = context;
      this.acePolicy = AcePolicy.getInstance(context);
    }

    @Override
    public final void run() {
      AceLocalLogger.infoPrint("###Start AcmTM Query Send Thread###");

      Environment.getAdid(this.context);

      try {
        // After this point only this thread adds to sendQueue, and entries saved by an earlier run
        // are sent before new ones.
        sendQueue = EncryptSharedPreferences.getInstance(context).loadQueueObject(context);
        appKey = Environment.getAppKey(this.context);
        acePolicy.init(this.context);
        // Policy setup and the app-list upload happen once per thread start, before the send gate
        // is checked.
        acePolicy.sendAppList(this.context);

        if (!acePolicy.isSendAllow())
        {
          AceLocalLogger.infoPrint("정책 문제로 AceTM SDK를 정지하였습니다.");
          // Returning ends the thread, so events added later pile up in taskQueue until it holds
          // 100 and are never sent.
          return;
        }

        SendTask sendTask;
        while (true) {
          // New tasks are always turned into queued strings before any network send, which keeps
          // send order equal to call order.
          if (taskQueue.size() > 0) {
            sendTask = taskQueue.poll();
            // Builders run here on the send thread, not on the caller's thread, so whatever they
            // read is read when the task is processed.
            AceParameter aceParameter = sendTask.buildParameter();
            if (aceParameter instanceof AceTMLoggerParameter) {
              // SDK-logger entries skip the send queue, so they are neither saved to preferences
              // nor retried.
              sendSdkLog(makeSendUrl(aceParameter.toQueryString()));
              continue;
            }

            addSendQueue(aceParameter);
            continue;
          }

          // Entries go out oldest first; a success removes the entry, and the first failure stops
          // the pass so later entries keep their order.
          Iterator queueIterator = sendQueue.iterator();
          while (queueIterator.hasNext()) {
            String queryString = (String) queueIterator.next();

            String sendUrl = makeSendUrl(queryString);

            boolean isSendSuccess = sendLog(sendUrl);
            //전송성공
            if (isSendSuccess) {
              queueIterator.remove();

              // After a delivered entry whose URL contains "FP:", the thread pauses 3 seconds
              // before sending the next one.
              if (sendUrl.contains("FP:")) {
                Thread.sleep(3000);
              }
              continue;
            }

            break;
          }

          // Tasks that arrived during the sends are handled before the thread saves and sleeps.
          if (taskQueue.size() > 0) {
            continue;
          }

          // addTask notifies while holding this same monitor, and the empty check is made under it
          // too, so a task added just before the wait cannot be missed.
          synchronized (this) {
            // Saving on every idle pass keeps the persisted queue equal to the entries still
            // unsent.
            EncryptSharedPreferences.getInstance(this.context).saveQueueObject(this.context, sendQueue);

            if (taskQueue.isEmpty()) {
              // The wait has no timeout, so entries left after a failed send are retried only when
              // the next addTask wakes the thread.
              this.wait();
            }
          }
        }
      }
      catch (InterruptedException ie) {
        AceLocalLogger.errorPrint(this.context, "###Thread Error:" + ie.getLocalizedMessage() + "###", ie);
      }
      catch (AcePolicy.PolicyNotFoundException pnf) {
        AceLocalLogger.errorPrint(this.context, "###Cannot get acePolicy:" + pnf.getLocalizedMessage() + "###", pnf);
      }
      catch (ForceStopException fste) {
        // A forced stop from the server also clears every stored policy before the thread ends.
        AceLocalLogger.errorPrint("AecCounter 정책 문제로인해 강제로 SDK 를 종료합니다.", fste);
        this.acePolicy.deleteAllPolicy(context);
      }
      catch (Exception e) {
        AceLocalLogger.errorPrint("AceTM Thread에 에러가 발생했습니다. AceTM SDK 를 강제 종료합니다.", e);
      }

    }


    private String makeSendUrl(String queryString){
      // Domain and query string are joined with no separator added, so any separator must already
      // be part of one of them.
      return acePolicy.getCpDomain() + queryString;
    }

    /**
     * Each line gets a trailing newline, so input "a\r\nb" comes back as "a\nb\n".
     */
    private String inputStream2String(InputStream inputStream) throws IOException {
      BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      StringBuilder buffer = new StringBuilder();
      String line = "";
      while ((line = in.readLine()) != null) {
        buffer.append(line).append("\n");
      }

      in.close();

      return buffer.toString();
    }

    /**
     * Returns true when the entry should leave the queue: an HTTP 200, or a SocketException; any
     * other response code or IOException returns false so the entry is retried.
     */
    private boolean sendLog(String sendUrl) throws ForceStopException {

      AceLocalLogger.infoPrint(this.context, "###Send Try:" + sendUrl + "###");

      boolean isSuccess = false;
      HttpURLConnection urlConnection = null;

      try {
        URL url = new URL(sendUrl);
        urlConnection = (HttpURLConnection) url.openConnection();
        // The app key is sent as a request header on every event, not in the URL.
        urlConnection.addRequestProperty("X-AceAPI-Key", this.appKey);
        urlConnection.setConnectTimeout(2000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();

        if (urlConnection.getResponseCode() == 200) {

          // A 200 reply whose Cp-Force-Stop header equals "1" throws ForceStopException, which
          // run() handles by clearing the policies and stopping.
          String forceStop = urlConnection.getHeaderField("Cp-Force-Stop");
          if( !TextUtils.isEmpty(forceStop) && forceStop.equals("1"))
          {
            throw new ForceStopException();
          }

          isSuccess = true;

          AceLocalLogger.infoPrint(this.context, "###Send Success###");
        }
        else {
          AceLocalLogger.errorPrint(this.context, "###Send Error:Response Code " + urlConnection.getResponseCode() + "###");
        }

        urlConnection.disconnect();

      }
      catch (SocketException se) {
        AceLocalLogger.errorPrint(this.context, "###Send Error:" + se.getLocalizedMessage() + "###", se);
        // A socket-level failure counts as delivered, so that entry is removed and never sent
        // again.
        isSuccess = true;
      }
      catch (IOException e) {
        AceLocalLogger.errorPrint(this.context, "###Send Error:" + e.getLocalizedMessage() + "###", e);
      }
      finally {
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }

      return isSuccess;
    }

    /**
     * Fire-and-forget: the response code is never read and an IOException is swallowed, so a
     * failed logger entry is lost.
     */
    private void sendSdkLog(String sdkLoggerUrl) {
      try {
        URL url = new URL(sdkLoggerUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.addRequestProperty("X-AceAPI-Key", this.appKey);
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(2000);
        urlConnection.setReadTimeout(5000);
        urlConnection.connect();
        urlConnection.disconnect();
      }
      catch(IOException ie){
        //do nothing
      }
    }

  }

  /**
   * A task offered while 100 are already waiting is dropped without notice, but the thread is
   * still notified.
   */
  private void addTask(@NonNull SendTask sendTask) {
    if (this.taskQueue != null && this.taskQueue.size() < MAX_SEND_QUEUE_SIZE) {
      this.taskQueue.add(sendTask);
    }

    try {
      if (this.sendThread != null) {
        // notify() must be called while holding the thread's monitor, or it throws
        // IllegalMonitorStateException; that same monitor is the one run() waits on.
        synchronized (this.sendThread) {
          this.sendThread.notify();
        }
      }
    }
    catch (Exception e) {
      AceLocalLogger.errorPrint("addTask()과정중 에러가 발생했습니다.", e);
    }
  }

  /**
   * Only called from the send thread; once 100 strings are waiting, new entries are dropped and
   * older unsent ones are kept.
   */
  private void addSendQueue(@NonNull AceParameter aceParameter) {
    if (this.sendQueue != null && this.sendQueue.size() < MAX_SEND_QUEUE_SIZE) {
      this.sendQueue.add(aceParameter.toQueryString());
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
  public static void pv(@NonNull final Fragment fragment) {

    // fragment.getActivity() is read when the task is built on the send thread, not at the moment
    // pv is called.
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(fragment.getActivity()).
          setModePV(fragment).build();
      }
    });
  }

  /**
   * Page view for the given context; the page name is decided by the builder's setModePV().
   */
  public static void pv(@NonNull final Context context) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).
          setModePV().build();
      }
    });
  }

  /**
   * Same as pv(Context) but the page name is supplied by the caller.
   */
  public static void pv(@NonNull final Context context, final String page) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).
          setModePV(page).build();
      }
    });
  }

  @Deprecated
  private static void pu(@NonNull final Context context) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).
          setModePu().build();
      }
    });
  }

  /**
   * Page-error event carrying the caller's reason text.
   */
  public static void pageErr(@NonNull final Context context, @NonNull final String reason) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).
          setModePageError(reason).build();
      }
    });
  }

  /**
   * Page-error event without a reason.
   */
  public static void pageErr(@NonNull final Context context) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).
          setModePageError().build();
      }
    });
  }

  /**
   * The event methods below each queue a single AceEventBuilder or AceProductEventBuilder task;
   * their nullable arguments are passed to the builders unchanged.
   */
  public static void href(@NonNull final Context context, @Nullable final String href) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {

        return new AceParameter.AceEventBuilder(context).
          setModeEventHref(href).build();
      }
    });
  }

  public static void download(@NonNull final Context context, @Nullable final String downloadFile) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeEventDownload(downloadFile).build();
      }
    });
  }

  public static void tel(@NonNull final Context context, @Nullable final String phoneNumber) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeTel(phoneNumber).build();
      }
    });
  }

  public static void customerClick(@NonNull final Context context, @Nullable final String customeTitle) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeClick(customeTitle).build();
      }
    });
  }

  public static void sns(@NonNull final Context context, @Nullable final String customeTitle, @Nullable final String snsLabel) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceProductEventBuilder(context).
          setModeEventSns(customeTitle, snsLabel).build();
      }
    });
  }

  public static void bannerClick(@NonNull final Context context, final int pageCode, final int bannerCode) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeClickBanner(pageCode, bannerCode).build();
      }
    });
  }

  public static void bannerView(@NonNull final Context context, final int pageCode, final int bannerCode) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeViewBanner(pageCode, bannerCode).build();
      }
    });
  }

  public static void codeErr(@NonNull final Context context, final int errorCode, @Nullable final String errorTitle) {

    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceEventBuilder(context).
          setModeError(errorCode, errorTitle).build();
      }
    });
  }

  /**
   * The product is turned into query strings on the caller's thread right away, and each string
   * becomes its own task, so one call can add several tasks that each count toward the 100-task
   * cap.
   */
  public static void buyNow(@NonNull final Context context, @NonNull final AceProduct productList) {

    List<String> productQueryList = productList.toQueryString(context);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModeNow(productQuery).build();
        }
      });
    }
  }

  /**
   * Like buyNow, one wish-list task per product query string.
   */
  public static void wishList(@NonNull final Context context, @NonNull final AceProduct productList) {

    List<String> productQueryList = productList.toQueryString(context);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModeWish(productQuery).build();
        }
      });
    }
  }

  /**
   * Like buyNow, one cart task per product query string.
   */
  public static void addCart(@NonNull final Context context, @NonNull final AceProduct productList) {

    List<String> productQueryList = productList.toQueryString(context);
    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModeCart(productQuery).build();
        }
      });
    }
  }

  /**
   * Every per-product task carries the same payment method, bill number and total price.
   */
  public static void buyList(@NonNull final Context context, @NonNull final String payMethod, @NonNull final String billNumber, final double totalPrice, @NonNull final AceProduct productList) {
    List<String> productQueryList = productList.toQueryString(context);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModeBuy(payMethod, billNumber, totalPrice, productQuery).build();
        }
      });
    }
  }

  /**
   * The list form builds its query strings with AceProduct.toProductListQueryString instead of
   * per-product toQueryString.
   */
  public static void buyList(@NonNull final Context context, @NonNull final String payMethod, @NonNull final String billNumber, final double totalPrice, @NonNull final List<AceProduct> productList) {
    List<String> productQueryList = AceProduct.toProductListQueryString(context, productList);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModeBuy(payMethod, billNumber, totalPrice, productQuery).build();
        }
      });
    }
  }

  /**
   * One pay task per product query string, each with the same pay name.
   */
  public static void pay(@NonNull final Context context, @NonNull final String payName, @NonNull final AceProduct productList) {

    List<String> productQueryList = productList.toQueryString(context);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();

      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModePay(payName, productQuery).build();
        }
      });
    }
  }

  /**
   * List form of pay, using toProductListQueryString for the query strings.
   */
  public static void pay(@NonNull final Context context, @NonNull final String payName, @NonNull final List<AceProduct> productList) {

    List<String> productQueryList = AceProduct.toProductListQueryString(context, productList);

    for (final Iterator i = productQueryList.iterator(); i.hasNext(); ) {
      final String productQuery = (String) i.next();

      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AceProductEventBuilder(context).setModePay(payName, productQuery).build();
        }
      });
    }
  }

  /**
   * Review event with title, content and grade built by the product builder.
   */
  public static void review(@NonNull final Context context, @Nullable final String title, @Nullable final String content, final int grade) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AceProductEventBuilder(context).setModeReview(title, content, grade).build();
      }
    });
  }

  /**
   * Login variant with five extra integer values passed through to the membership action.
   */
  public static void login(@NonNull final Context context, @NonNull final String id, final int age, @NonNull final AceTM.Gender gender, final int value1, final int value2, final int value3, final int value4, final int value5) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(AceParameter.AcePageEventBuilder.MT_LOGIN, id, age, gender, value1, value2, value3, value4, value5).build();
      }
    });
  }

  /**
   * Same as the previous login but with an explicit page name.
   */
  public static void login(@NonNull final Context context, @NonNull final String page, @NonNull final String id, final int age, @NonNull final AceTM.Gender gender, final int value1, final int value2, final int value3, final int value4, final int value5) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(page, AceParameter.AcePageEventBuilder.MT_LOGIN, id, age, gender, value1, value2, value3, value4, value5).build();
      }
    });
  }

  /**
   * Login variant without the extra values.
   */
  public static void login(@NonNull final Context context, @NonNull final String id, final int age, @NonNull final AceTM.Gender gender) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(AceParameter.AcePageEventBuilder.MT_LOGIN, id, age, gender).build();
      }
    });
  }

  /**
   * Short login variant with an explicit page name.
   */
  public static void login(@NonNull final Context context, @NonNull final String page, @NonNull final String id, final int age, @NonNull final AceTM.Gender gender) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(page, AceParameter.AcePageEventBuilder.MT_LOGIN, id, age, gender).build();
      }
    });
  }

  public static void join(@NonNull final Context context, @NonNull final String id, final int value) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        // Registration passes age 0 and a null gender, then adds the caller's value through setMv.
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(AceParameter.AcePageEventBuilder.MT_REGISTER, id, 0, null).setMv(value).build();
      }
    });
  }

  public static void deactivate(@NonNull final Context context, @NonNull final String id) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        // Withdrawal uses the same age 0 and null gender as join but sets no extra value.
        return new AceParameter.AcePageEventBuilder(context).setModeMemberShipAction(AceParameter.AcePageEventBuilder.MT_WITHDRAW, id, 0, null).build();
      }
    });
  }

  /**
   * Detail-view event; the product fields pt, pn, pp, pc and pe go to the builder as given.
   */
  public static void detailView(@NonNull final Context context, @Nullable final String pt, @Nullable final String pn, final double pp, @Nullable final String pc, @Nullable final String pe) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModePageDetailView(pt, pn, pp, pc, pe).build();
      }
    });
  }

  /**
   * Same detail-view event with an explicit page name.
   */
  public static void detailView(@NonNull final Context context, @Nullable final String page, @Nullable final String pt, @Nullable final String pn, final double pp, @Nullable final String pc, @Nullable final String pe) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModePageDetailView(page, pt, pn, pp, pc, pe).build();
      }
    });
  }

  /**
   * In-app search event for the given keyword.
   */
  public static void innerSearch(@NonNull final Context context, @Nullable final String keyword) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeInnerSearch(keyword).build();
      }
    });
  }

  /**
   * Search event with an explicit page name.
   */
  public static void innerSearch(@NonNull final Context context, @Nullable final String page, @Nullable final String keyword) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModeInnerSearch(page, keyword).build();
      }
    });
  }

  @Deprecated
  private static void initSend(@NonNull final Context context) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModePV().setModeInit().build();
      }
    });
  }

  @Deprecated
  private static void initSend(@NonNull final Context context, @NonNull final String cooperationToken) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {
        return new AceParameter.AcePageEventBuilder(context).setModePV().setTk(cooperationToken).build();
      }
    });
  }

  /**
   * One app-list task is queued per query string from AceAppInfo.toQueryString.
   */
  public static void appList(@NonNull final Context context, List<AceAppInfo> appInfoList) {
    List<String> appInfoQueryList = AceAppInfo.toQueryString(context, appInfoList);

    for (final Iterator i = appInfoQueryList.iterator(); i.hasNext();) {
      final String appInfoQuery = (String) i.next();
      AceTM.getInstance().addTask(new SendTask() {
        @Override
        public AceParameter buildParameter() {
          return new AceParameter.AcePageEventBuilder(context).setModeAppList(appInfoQuery).build();
        }
      });
    }
  }

  /**
   * Builds an AceTMLoggerParameter, so run() sends it straight away through sendSdkLog instead of
   * the send queue.
   */
  public static void sdkLogger(@NonNull final Context context, @NonNull final String logString, @NonNull final Throwable e) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {

        return new AceTMLoggerParameter.SdkLoggerParameterBuilder(context).setModeLogger(logString, e).build();
      }
    });
  }

  /**
   * Logger entry without an attached Throwable.
   */
  public static void sdkLogger(@NonNull final Context context, @NonNull final String logString) {
    AceTM.getInstance().addTask(new SendTask() {
      @Override
      public AceParameter buildParameter() {

        return new AceTMLoggerParameter.SdkLoggerParameterBuilder(context).setModeLogger(logString).build();
      }
    });
  }

  /**
   * Each constant carries the text sent for it; the CODE constants carry different values from the
   * word constants.
   */
  public enum Gender {
    MAN("man"), WOMAN("woman"), UNKNOWN("unknown"), MAN_CODE("5"), WOMAN_CODE("6"), UNKNOWN_CODE("");

    private String value;

    Gender(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return this.value;
    }
  }

  /**
   * Runs on the calling thread and does not use the send queue; the page view goes to the page's
   * own _AceTM.applog script function.
   */
  public static void onPageFinished(WebView webView) {
    String path = webView.getUrl();
    if (path == null) {
      return;
    }

    path = path.replaceFirst("^(https?://)[^/]*/?", "");
    // evaluateJavascript exists only from KitKat (API 19); older versions run the same call
    // through a javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Every "?" in the built query string is removed, including one that came from the page
      // path.
      webView.evaluateJavascript("_AceTM.applog('" + new AceParameter.AcePageEventBuilder(webView.getContext()).setModePV(path).build().toQueryString().replace("?","") + "')", null);
    } else {
      webView.loadUrl("javascript:_AceTM.applog('" + new AceParameter.AcePageEventBuilder(webView.getContext()).setModePV(path).build().toQueryString().replace("?","") + "')");
    }
  }

  public static void onPageStart(WebView webView) {
    // Registers the bridge under "_AceTM", the name the script in onPageFinished calls; WebView
    // exposes such an interface only to pages loaded after it is added.
    webView.addJavascriptInterface(new AceWebViewInterface(webView.getContext()), "_AceTM");
  }

  /**
   * buildParameter runs later on the send thread, and returning an AceTMLoggerParameter sends the
   * result through the logger path.
   */
  interface SendTask {
    AceParameter buildParameter();
  }
}
