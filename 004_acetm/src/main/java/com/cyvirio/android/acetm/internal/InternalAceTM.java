/*
 * Collects analytics events for an Android app and hands each one to a background SendThread as a
 * task whose buildParameter creates the event parameters only when it is invoked. The single
 * instance is created by initialize, which checks the configuration, sets up encrypted
 * preferences, starts the daemon send thread and registers activity lifecycle callbacks. On the
 * first run it also arms a 60-second wait for install referrer data; getInstance throws until
 * initialize has run. Page-view calls are filtered by an ignore list of class simple names unless
 * push or tk data arrived, and product calls queue one task per query string. The referrer data
 * path and the timeout both notify the send thread's monitor, and the WebView hooks expose an
 * interface and push a page-view string into loaded pages.
 */
package com.cyvirio.android.acetm.internal;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cyvirio.android.acetm.AceConfiguration;
import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;
import com.cyvirio.android.acetm.parameter.AceParameter.AceEventBuilder;
import com.cyvirio.android.acetm.parameter.AceParameter.AcePageEventBuilder;
import com.cyvirio.android.acetm.parameter.AceParameter.AceProductEventBuilder;
import com.cyvirio.android.acetm.AceProduct;
import com.cyvirio.android.acetm.parameter.AceTMLoggerParameter;
import com.cyvirio.android.acetm.policy.AceAppInfo;
import com.cyvirio.android.acetm.webview.AceWebViewInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static com.cyvirio.android.acetm.parameter.AceParameter.AcePageEventBuilder.MT_LOGIN;
import static com.cyvirio.android.acetm.parameter.AceParameter.AcePageEventBuilder.MT_REGISTER;
import static com.cyvirio.android.acetm.parameter.AceParameter.AcePageEventBuilder.MT_WITHDRAW;

/**
 * Holds the state every tracking call shares: the send thread, the service id, the auto page view
 * flag with its ignore list, and the pending referrer timeout. Both constructors set mSendThread
 * before the instance can be used.
 */
public class InternalAceTM {
	/**
	 * Receives every event through addTask or addSendQueue; its monitor is also the object the
	 * referrer code notifies.
	 */
	private SendThread mSendThread;
    private String mAppKey;
    /**
     * Created only on a first execute, on the thread that ran the constructor; set back to null by
     * clearInstallReferrerHandler.
     */
    private Handler mHandler;
    /**
     * Timeout task posted on mHandler, kept so setReferrer can remove it if referrer data arrives
     * within the 60 seconds.
     */
    private Runnable mInstallReferrerRunnable;
	private static InternalAceTM sInstance;
	/**
	 * Copied from the configuration; it stays false on the deprecated Context path, which makes
	 * isIgnoreCase always return false.
	 */
	private boolean mAutoPv = false;
	/**
	 * Activity class simple names whose page views are skipped; the deprecated constructor leaves
	 * it null.
	 */
	private HashSet<String> mIgnoreCase;

    /**
     * 설치 정보(Install Referrer)를 기다리는 최대시간
     */
	public static final int INSTALL_REFERRER_TIME_OUT = 60 * 1000;

	/**
	 * Never creates the instance: one of the initialize overloads must have run first. It shares
	 * the class lock with initialize, so callers never see sInstance while it is being assigned.
	 */
	public static synchronized InternalAceTM getInstance(){
		if(sInstance == null){
			throw new IllegalStateException("어플리케이션 시작시 initialize 를 실행해 주세요.");
		}
		return sInstance;
	}
	

	/**
	 * Only the first call creates the instance. Later calls keep the first configuration but still
	 * run AceParameter.init with the Application passed in. A null configuration throws.
	 * Synchronized like getInstance, so the send thread started here waits for the instance.
	 */
	public static synchronized void initialize( @NonNull AceConfiguration aceConfiguration) {

        // Checked before the singleton test, so a null configuration fails even when an instance
        // already exists.
        if(aceConfiguration == null) {
            throw new RuntimeException("### AceConfiguration is null. ###");
        }

		if (sInstance == null) {
			sInstance = new InternalAceTM(aceConfiguration);
		}
		AceParameter.init(aceConfiguration.getApplication());
	}

	private InternalAceTM(@NonNull AceConfiguration aceConfiguration) {
		AceLocalLogger.infoPrint("###AceTM init start###");
        Application application = aceConfiguration.getApplication();

        // Validation happens before any state is set or any thread starts, so a rejected
        // configuration leaves sInstance null and a later initialize call can try again.
        if(application == null || !(application instanceof Application)) {
            throw new RuntimeException("###AceConfiguration의 생성자에 올바른 Application 클래스를 넣어주세요.###");
        }
        if(TextUtils.isEmpty(aceConfiguration.getServiceId())) {
            throw new RuntimeException("###AceConfiguration 에 App id(Service id) 를 설정해주세요.###");
        }
        mAppKey = aceConfiguration.getServiceId();
        mAutoPv = aceConfiguration.getAutoPageView();
        mIgnoreCase = aceConfiguration.getIgnoreCase();
        // The encrypted preferences get their key here, before the send thread starts and before
        // the first-execute check runs.
        EncryptSharedPreferences preferences = EncryptSharedPreferences.getInstance(application);
        preferences.init(application, Environment.getEncryptKey(application));
        mSendThread = new SendThread(application);
        // A daemon thread, so the send thread alone does not keep the process alive.
        mSendThread.setDaemon(true);
        mSendThread.start();
        // Runs after start(): on a first run it schedules the timeout that later notifies the
        // already running thread.
        checkInstallReferrer(application);
        // The callbacks receive only the auto page view flag; the ignore list stays in this
        // instance and is applied by isIgnoreCase.
        AceActivityLifecycleCallbacks aceActivityLifecycleCallbacks = new AceActivityLifecycleCallbacks(mAutoPv);
        application.registerActivityLifecycleCallbacks(aceActivityLifecycleCallbacks);
        AceLocalLogger.releasePrint("### SDK 버전 : " + Environment.getSdkVersion(application) + " ###");
        AceLocalLogger.releasePrint("### 자동 페이지뷰 수집 : " + (mAutoPv ? "켜짐" : "꺼짐") + " ###");
        if(mAutoPv && !mIgnoreCase.isEmpty()) {
            AceLocalLogger.releasePrint("### Ignore List : " + mIgnoreCase.toString() + " ###");
        }
        AceLocalLogger.releasePrint("### CyviRio+ 가 실행 중입니다. ###");
	}

    
    @Deprecated
	private InternalAceTM(@NonNull Context context) {
		AceLocalLogger.infoPrint("###AceTM init start###");
		// Reads the service id from the app environment instead of a configuration. mAutoPv and
		// mIgnoreCase keep their defaults, and no lifecycle callbacks are registered on this path.
		mAppKey = Environment.getAppKey(context);
    	if(TextUtils.isEmpty(mAppKey)){
    		throw new RuntimeException("###AceConfiguration 에 Service id 를 설정해주세요.###");
    	}
    	AceLocalLogger.infoPrint("###SDK Ver : " + Environment.getSdkVersion(context) + "###");
    	EncryptSharedPreferences preferences =  EncryptSharedPreferences.getInstance(context);
    	preferences.init(context, Environment.getEncryptKey(context));

    	mSendThread = new SendThread(context);
    	mSendThread.setDaemon(true);
        mSendThread.start();
        checkInstallReferrer(context);
    	AceLocalLogger.infoPrint("###AceTm init end###");
    	AceLocalLogger.releasePrint("### [CyviRio+ " + Environment.getSdkVersion(context) + "]가 실행 중입니다. ###");
	}

    @Deprecated
	public static synchronized void initialize(@NonNull Context context) {
		if (sInstance == null) {
			sInstance = new InternalAceTM(context);
		}
		AceParameter.init(context);
	}



	/**
	 * 푸쉬 전송값 확인
	 * @param context
	 * @param intent
	 * @return
	 */
	private boolean setPushData(@NonNull Context context, @NonNull Intent intent) {
		// Calls getExtras() without a null check, so callers test it for null first, as onCreate
		// and setNewIntent do.
		String acp_push = null;
		if (intent.getExtras().containsKey("acp_push")) {
			acp_push = intent.getExtras().getString("acp_push");
		}

		if(!TextUtils.isEmpty(acp_push)){
			// Accepts only plus, underscore, percent, question mark, equals, ampersand, ASCII
			// letters and digits. For example "a=1&b=2" is stored, while "a b" fails on the space.
			// A stored value returns true, which lets the page view bypass the ignore list.
			if (Pattern.matches("^[+_%?=&a-zA-Z0-9]*$", acp_push)) {
				AceParameter.acpPush = acp_push;
				return true;
			}else{
				// Rejected push data is only logged; any earlier AceParameter.acpPush value is
				// kept.
				AceLocalLogger.errorPrint(context, "### 유입된 Push 데이터가 유효성 검사를 통과하지 못했습니다. ###\nacp_push : " + acp_push);
			}
		}
		return false;
	}

	/**
	 * 네이티브 Intent 파라미터 확인
	 * @param context
	 * @param intent
	 * @return
	 */
	private boolean setIntentParameter(Context context, Intent intent) {
		if(intent != null){
			Uri uriData = intent.getData();
			if(uriData != null){
				// A gsck query value on the intent's data URI is saved as the GsCK_UAC cookie, but
				// this alone does not make the method return true.
				String gsCK = uriData.getQueryParameter("gsck");
				if(gsCK != null){
                    Environment.addCookie(context, "GsCK_UAC", gsCK);
				}
				// Only a tk value sets AceParameter.tk and reports true to the caller.
				String tk = uriData.getQueryParameter("tk");
				if(tk != null) {
					AceParameter.tk = tk;
					return true;
				}
			}
		}
		return false;
	}

    /**
     * 넘어온 context 가 저장된 list 에 포함되어 있는지 확인후 true/false 로 리턴한다.
     * autopv 설정이 되어있지 않은 경우에는 항상 false 를 리턴한다.
     * @param context
     * @return
     */
    private boolean isIgnoreCase(Context context) {
        if(!mAutoPv) {
            // With auto page view off nothing is filtered, even for classes on the list.
            return false;
        }

        if(mIgnoreCase == null || context == null) {
            return false;
        }
        // Matching uses the simple class name, so a class app.ui.MainActivity is looked up as
        // "MainActivity". Two classes with the same simple name in different packages are treated
        // the same.
        String localName = context.getClass().getSimpleName();
        return mIgnoreCase.contains(localName);
    }

	/**
	 * 라이프 사이클 OnCreate Hook Point 메소드. 외부 클래스(시스템, 또는 수동 적용 사용자)에서 OnCreate 개발시 사용함.
	 * @param context
	 */
	public void onCreate( @NonNull Context context, boolean autoPv){
		// AceParameter.onCreate runs before the launch intent is read and before any page-view
		// task is queued.
		AceParameter.onCreate(context);
		boolean byPass = false;
		// Push and URI data are read only from an Activity's launch intent; any other Context gets
		// a plain page view with byPass false.
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			Intent intent = activity.getIntent();
			if(intent != null){
				if(intent.getExtras() != null) {
					// Uses |= so either push data or a tk value is enough to bypass the ignore
					// list.
					byPass |= setPushData(context, intent);
				}
				byPass |= setIntentParameter(context, intent);

			}
		}
		// The autoPv argument, not the mAutoPv field, decides whether a page view is sent here.
		if(autoPv){
			pv(context, byPass);
		}
	}

	/**
	 * 호출한 프래그먼트의 페이지뷰 전송.
	 */
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	public void pv( @NonNull final Fragment fragment){
		// There is no ignore-list check here. fragment.getActivity() is read inside
		// buildParameter, so the activity is the one current when the task is built, not when pv
		// was called.
		mSendThread.addTask(new SendThread.Task() {
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(fragment.getActivity());
				builder.setModePV(fragment);
				return builder.build();
			}
		});
	}

	/**
	 * 페이지뷰(PV) 전송.
	 * @param context
	 */
	public void pv(@NonNull Context context){
		// The public entry always applies the ignore list, because byPass is false.
		pv(context, false);
	}



	/**
	 * 페이지 뷰 전송을 위한 내부 적용 메소드
	 * @param context
	 * @param byPass ignore 강제 무시
	 */
	private void pv(@NonNull final Context context, final boolean byPass){
        // ignore 처리 무시인 경우에는 이 부분을 그냥 지나가십시오.
        if(isIgnoreCase(context) && !byPass) {
            if(context != null) {
                AceLocalLogger.warningPrint("### " + context.getClass().getSimpleName() + "는 PageView 전송이 제한 된 항목입니다. ###");
            }
            return;
        }
		// Reached when the context is not on the ignore list, or when byPass came from push or tk
		// data. The builder is created only inside buildParameter.
		mSendThread.addTask(new SendThread.Task() {

			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePV();
				return builder.build();
			}
		});
	}
	
	/**
	 * 페이지뷰(PV) 전송 화면이름을 인자값으로 전달
	 * 화면이름이 정해져 있을 경우 사용.
	 * @param context
	 * @param screenName
	 */
	public void pv(@NonNull final Context context, final String screenName){
        // Unlike the private overload there is no bypass, so an ignored screen is dropped even
        // when a screen name is given.
        if(isIgnoreCase(context)) {
            if(context != null) {
                AceLocalLogger.warningPrint("### " + context.getClass().getSimpleName() + "는 PageView 전송이 제한 된 항목입니다. ###");
            }
            return;
        }
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePV(screenName);
				return builder.build();
			}
		});
	}

	/**
	 * Activity의 onNewIntent Hook Point 메소드. 외부 클래스(시스템, 또는 수동 적용 사용자)에서 onNewIntent 개발시 사용함.
	 * @param context
	 * @param intent
     */
	public void setNewIntent(@NonNull Context context, Intent intent) {
		// Unlike onCreate, a page view is queued only when the new intent carried push data or a
		// tk value, and it always skips the ignore list; the auto page view setting plays no part
		// here.
		boolean byPass = false;
		if(intent != null) {
			if(intent.getExtras() != null) {
				byPass |= setPushData(context, intent);
			}
			byPass |= setIntentParameter(context, intent);
		}
		if(byPass){
			pv(context, true);
		}
	}

	/**
	 * 하이브리드 웹뷰용 "queue" 값 전송.
	 * <br> 이 메소드는 AceWebViewInterface 에서 사용됨.
	 * @param webQueue
	 */
	public void addHybridQueue(String webQueue){
		// The string from the web page goes to the send queue as it is, without a SendThread.Task
		// or builder.
		mSendThread.addSendQueue(webQueue);
	}
	
	/**
	 * 페이지(purchase check)
	 * @param context
	 * @deprecated
	 */
	@Deprecated
	private void pu(@NonNull final Context context){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePu();
				return builder.build();
			}
		});
	}
	
	/**
	 * 페이지 이름을 포함한 요청에러 기록 수집.
	 * @param context
	 * @param keyword
	 */
	public void pageErr( @NonNull final Context context, @NonNull final String keyword){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePageError(keyword);
				return builder.build();
			}
		});
	}

	/**
	 * 요청에러 기록 수집. 에러를 수집할 경우 사용.
	 * @param context
	 */
	public void pageErr( @NonNull Context context){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePageError();
				return builder.build();
			}
		});
	}
	
	/**
	 * 사용자 링크 기록 수집.
	 * @param context
	 * @param link
	 */
	public void href(@NonNull Context context, @Nullable final String link){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeEventHref(link);
				return builder.build();
			}
		});
	}
	
	/**
	 * 다운로드 기록 수집.
	 * @param context
	 * @param name
	 */
	public void download(@NonNull Context context, @Nullable final String name){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeEventDownload(name);
				return builder.build();
			}
		});
	}
	
	/**
	 * 전화 기록 수집
	 * @param context
	 * @param tel
	 */
	public void tel(@NonNull final Context context, @Nullable final String tel){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeTel(tel);
				return builder.build();
			}
		});
	}
	
	/**
	 * 사용자 클릭에 대한 기록 수집.
	 * 수집할 클릭이 있을경우 사용.
	 * @param context
	 * @param name
	 */
	public void customerClick(@NonNull final Context context,@Nullable final String name){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeClick(name);
				return builder.build();
			}
		});
	}
	
	/**
	 * 사용자 공유 SNS 기록 수집
	 * @param context
	 * @param product_no
	 * @param sns_val
	 */
	public void sns(@NonNull final Context context, @Nullable final String product_no,
			@Nullable final String sns_val){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceProductEventBuilder builder = new AceProductEventBuilder(context);
				builder.setModeEventSns(product_no, sns_val);
				return builder.build();
			}
		});
	}
	
	/**
	 * 배너 클릭에 대한 기록 수집
	 * @param context
	 * @param promotionCode
	 * @param bannerCode
	 */
	public void bannerClick(@NonNull final Context context, final int promotionCode,
			final int bannerCode){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeClickBanner(promotionCode, bannerCode);
				return builder.build();
			}
		});
	}
	
	/**
	 * 배너 노출에 대한 기록 수집
	 * @param context
	 * @param promotionCode
	 * @param bannerCode
	 */
	public void bannerView(@NonNull final Context context, final int promotionCode,
						   final int bannerCode){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeViewBanner(promotionCode, bannerCode);
				return builder.build();
			}
		});
	}
	
	/**
	 * 에러코드 기록 수집
	 * @param context
	 * @param errcode
	 * @param url
	 */
	public void codeErr(@NonNull final Context context, final int errcode,
			@Nullable final String url){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceEventBuilder builder = new AceEventBuilder(context);
				builder.setModeError(errcode, url);
				return builder.build();
			}
		});
	}
	
	/**
	 * 바로 구매 기록 수집
	 * @param context
	 * @param product
	 */
	public void buyNow(@NonNull final Context context, @NonNull AceProduct product){
		// Queues one task per string from toQueryString. A product that yields three strings sends
		// three events; one that yields none sends nothing.
		for (final String productStr : product.toQueryString()) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModeNow(productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 위시리스트 기록 수집
	 * @param context
	 * @param product
	 */
	public void wishList(@NonNull final Context context, @NonNull AceProduct product){
		// Uses the same one-task-per-string pattern as buyNow.
		for (final String productStr : product.toQueryString()) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModeWish(productStr);
					return builder.build();
				}
			});
		}
		
	}
	
	/**
	 * 장바구니 담기 기록 수집
	 * @param context
	 * @param product
	 */
	public void addCart(@NonNull final Context context, @NonNull AceProduct product){
		for (final String productStr : product.toQueryString()) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModeCart(productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 구매이름을 포함한 결제 내역 기록 수집.
	 * @param context
	 * @param buyMethod
	 * @param order_no
	 * @param pay_amt
	 * @param product
	 */
	public void buyList(@NonNull final Context context, @NonNull final String buyMethod, @NonNull final String order_no,
			final double pay_amt, @NonNull AceProduct product){
		// Every task repeats buyMethod, order_no and pay_amt. For example, two query strings with
		// pay_amt 15000 queue two buy events that both carry 15000.
		for (final String productStr : product.toQueryString()) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModeBuy(buyMethod, order_no, pay_amt, productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 구매 이름을 포함한 결제 내역 기록 수집.
	 * @param context
	 * @param buyMethod
	 * @param order_no
	 * @param pay_amt
	 * @param products
	 */
	public void buyList(@NonNull final Context context, @NonNull final String buyMethod, @NonNull final String order_no,
			final double pay_amt, @NonNull List<AceProduct> products){
		// AceProduct.toProductListQueryString decides how the listed products are split into
		// strings, and so how many buy events are queued.
		for (final String productStr : AceProduct.toProductListQueryString(products)) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModeBuy(buyMethod, order_no, pay_amt, productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 구매사이트 남기기
	 * @param context
	 * @param buyName
	 * @param product
	 */
	public void pay(@NonNull final Context context, @NonNull final String buyName, @NonNull AceProduct product){
		for (final String productStr : product.toQueryString()) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModePay(buyName, productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 구매사이트 및 상품정보 남기기
	 * @param context 
	 * @param buyName
	 * @param products
	 */
	public void pay(@NonNull final Context context, @NonNull final String buyName, @NonNull List<AceProduct> products){
		// Same one-task-per-string pattern as the list form of buyList, with buyName repeated in
		// each event.
		for (final String productStr : AceProduct.toProductListQueryString(products)) {
			mSendThread.addTask(new SendThread.Task() {

				@Override
				public AceParameter buildParameter() {
					AceProductEventBuilder builder = new AceProductEventBuilder(context);
					builder.setModePay(buyName, productStr);
					return builder.build();
				}
			});
		}
	}
	
	/**
	 * 상품평 남기기
	 * @param context
	 * @param product_no
	 * @param review
	 * @param score
	 */
	public void review(@NonNull final Context context, @Nullable final String product_no, @Nullable final String review,
			final int score){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AceProductEventBuilder builder = new AceProductEventBuilder(context);
				builder.setModeReview(product_no, review, score);
				return builder.build();
			}
		});
	}
	
	/**
	 * 회원 로그인 수집
	 * User ID와 회원 분류 정보를 포함시켜서 로그인 정보 수집.
	 * @param context
	 * @param user_id
	 * @param grade
	 * @param gender
	 * @param custom_property1
	 * @param custom_property2
	 * @param custom_property3
	 * @param custom_property4
	 * @param custom_property5
	 */
	public void login( @NonNull final Context context, @NonNull final String user_id, final int grade, @NonNull final AceTM.Gender gender,
			final int custom_property1, final int custom_property2, final int custom_property3,
			final int custom_property4, final int custom_property5){
		// The four login overloads differ only in whether a page name pn and the five custom
		// properties are passed; all of them use MT_LOGIN.
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(MT_LOGIN
                                                , user_id
                                                , grade
                                                , gender
												, custom_property1
												, custom_property2
												, custom_property3
												, custom_property4
												, custom_property5);
				return builder.build();
			}
		});
	}

	/**
	 * 화면이름을 포함한 로그인 수집.
	 * @param context
	 * @param pn
	 * @param user_id
	 * @param grade
	 * @param gender
	 * @param custom_property1
	 * @param custom_property2
	 * @param custom_property3
	 * @param custom_property4
	 * @param custom_property5
	 */
	public void login( @NonNull final Context context, @NonNull final String pn, @NonNull final String user_id, final int grade, @NonNull final AceTM.Gender gender,
			final int custom_property1, final int custom_property2, final int custom_property3,
			final int custom_property4, final int custom_property5){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(pn, MT_LOGIN
												, user_id
												, grade
												, gender
												, custom_property1
												, custom_property2
												, custom_property3
												, custom_property4
												, custom_property5);
				return builder.build();
			}
		});
	}

	/**
	 * 회원 로그인 수집 Mvalue 미지원
	 * @param context
	 * @param user_id
	 * @param grade
	 * @param gender
	 */
	public void login( @NonNull final Context context, @NonNull final String user_id, final int grade, @NonNull final AceTM.Gender gender){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(MT_LOGIN
												, user_id
												, grade
												, gender);
				return builder.build();
			}
		});
	}

	/**
	 * Page-name variant without the custom properties.
	 */
	public void login(@NonNull final Context context, @NonNull final String pn, @NonNull final String user_id, final int grade, @NonNull final AceTM.Gender gender){
		mSendThread.addTask(new SendThread.Task() {

			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(pn, MT_LOGIN
						, user_id
						, grade
						, gender);
				return builder.build();
			}
		});
	}
	
	/**
	 * 회원 가입 수집
	 * User ID와 가중치를 포함시켜 회원 가입 정보 수집.
	 * @param context
	 * @param user_id
	 * @param m_val
	 */
	public void join(@NonNull Context context, @NonNull String user_id, final int m_val){
		// Grade is sent as 0 and gender as null. m_val is set through setMv on the builder that
		// setModeMemberShipAction returns.
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(MT_REGISTER
                                                , user_id
                                                , 0
                                                , null)
						.setMv(m_val);
				return builder.build();
			}
		});
	}
	
	/**
	 * 회원 탈퇴 수집
	 * @param context
	 * @param user_id
	 */
	public void deactivate(@NonNull final Context context, @NonNull final String user_id){
		// Uses the same zero grade and null gender as join, but with MT_WITHDRAW and no m value.
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeMemberShipAction(MT_WITHDRAW
                                                , user_id
                                                , 0
                                                , null);
				return builder.build();
			}
		});
	}
	
	/**
	 * 상품정보 수집
	 * @param context
	 * @param product_no
	 * @param product_name
	 * @param product_price
	 * @param product_category
	 * @param product_image
	 */
	public void detailView(@NonNull final Context context, @Nullable final String product_no,
			@Nullable final String product_name, final double product_price,
			@Nullable final String product_category, @Nullable final String product_image){
		// The overload without a page name; the next one takes pageName before product_no.
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePageDetailView(product_no, product_name, product_price, product_category, product_image);
				return builder.build();
			}
		});
		
	}
	
	/**
	 * pageName을 포함한 상품정보 수집
	 * @param context
	 * @param pageName
	 * @param product_no
	 * @param product_name
	 * @param product_price
	 * @param product_category
	 * @param product_image
	 */
	public void detailView(@NonNull final Context context, @Nullable final String pageName,
						   @Nullable final String product_no, @Nullable final String product_name,
			final double product_price, @Nullable final String product_category, @Nullable final String product_image){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePageDetailView(pageName, product_no, product_name, product_price, product_category, product_image);
				return builder.build();
			}
		});
	}
	
	/**
	 * 내부검색어 수집
	 * @param context
	 * @param keyword
	 */
	public void innerSearch(@NonNull final Context context, @Nullable final String keyword){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeInnerSearch(keyword);
				return builder.build();
			}
		});
	}
	
	/**
	 * pageName을 포함한 내부검색어 수집
	 * @param context
	 * @param pageName
	 * @param keyword
	 */
	public void innerSearch(@NonNull final Context context, @Nullable final String pageName, @Nullable final String keyword){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModeInnerSearch(pageName, keyword);
				return builder.build();
			}
		});
	}
	
	
	
	@Deprecated
	private void initSend(@NonNull final Context context){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePV()
					   .setModeInit();
				return builder.build();
			}
		});
	}
	
	
	@Deprecated
	private void initSend(@NonNull final Context context, @NonNull final String tk){
		mSendThread.addTask(new SendThread.Task() {
			
			@Override
			public AceParameter buildParameter() {
				AcePageEventBuilder builder = new AcePageEventBuilder(context);
				builder.setModePV()
						.setTk(tk);
				return builder.build();
			}
		});
	}
	
	/**
	 * SendThread.Task 를 전송 작업에 추가한다.
	 * @param task
	 */
	public void addTask(@NonNull SendThread.Task task){
		// Lets other classes queue their own task; appList and sdkLogger reach it through
		// getInstance.
		mSendThread.addTask(task);
	}

    /**
     * Install referrer 처리를 위한 제어
     * @param context
     */
	private void checkInstallReferrer(Context context) {
        // Nothing is scheduled after the first run, so mHandler stays null and later clear calls
        // only log.
        boolean isFirstExecute = Environment.isFirstExecute(context);
        if (isFirstExecute) {
            mInstallReferrerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Timeout path: after 60 seconds without referrer data, the first run is
                    // marked done and any thread waiting on the mSendThread monitor is woken.
                    // These are the same steps setReferrer takes.
                    Environment.onFirstExecute(context);
                    // notify must be called while holding that object's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (mSendThread) {
                        mSendThread.notify();
                    }
                    clearInstallReferrerHandler();
                }
            };

            // new Handler() binds to the calling thread's Looper, so the constructor must run on a
            // thread that has one. The runnable later runs on that same thread.
            mHandler = new Handler();
            mHandler.postDelayed(mInstallReferrerRunnable, INSTALL_REFERRER_TIME_OUT);
        }
    }

    /**
     * Handler를 해제하고 관련된 리소스를 할당해지한다.
     */
    private void clearInstallReferrerHandler() {
        // Logged on every call, including when no timeout is pending.
        AceLocalLogger.releasePrint("### 유입 정보가 확인 되어 전송을 시작합니다. ###");
        if (mHandler != null) {
            if (mInstallReferrerRunnable != null) {
                // Removing the callback stops the timeout from running again after referrer data
                // has already released the send thread.
                mHandler.removeCallbacks(mInstallReferrerRunnable);
                mInstallReferrerRunnable = null;
            }
            mHandler = null;
        }
    }

    /**
     * 스토어로부터 전달된 레퍼러 파라미터 값을 가져와 실제 전송항목에 반영한다.
     * @param context
     * @param intent
     */
    public void setReferrer(Context context, Intent intent) {
        if (intent != null) {
            // If the referrer extra is missing, parsing is skipped, but the release steps at the
            // end still run.
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                Map<String, String> referrerParamMap = new HashMap<String, String>();
                if (!TextUtils.isEmpty(referrer)) {
                    String decodingData = null;
                    try {
                        // The whole string is decoded before it is split, so encoded %26 or %3D
                        // inside a value become real separators. A decode failure is printed and
                        // leaves the map empty.
                        decodingData = URLDecoder.decode(referrer, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (decodingData != null) {
                        AceLocalLogger.infoPrint(context, "###Install referrer:" + decodingData + "###");
                        if (!TextUtils.isEmpty(decodingData)) {
                            String[] paramListArray = decodingData.split("&");
                            for (String paramKeyValue : paramListArray) {
                                // Keeps only pairs that split into exactly two parts with a
                                // non-empty key. "as=abc" gives as to abc; "a=b=c" gives three
                                // parts and is skipped; "k=" gives one part because split drops
                                // trailing empty strings. A repeated key keeps its last value.
                                String[] keyValueArray = paramKeyValue.split("=");
                                if (keyValueArray.length == 2 && !TextUtils.isEmpty(keyValueArray[0])) {
                                    AceLocalLogger.infoPrint(context, "###Referrer KEY:" + keyValueArray[0] + " VALUE:" + keyValueArray[1] + "###");
                                    referrerParamMap.put(keyValueArray[0], keyValueArray[1]);
                                }
                            }
                        }
                    }
                }
                // Only three keys are used: as is saved with Environment.saveDsc, tk replaces
                // AceParameter.tk, and gsck becomes the GsCK_UAC cookie, as in setIntentParameter.
                if (referrerParamMap.containsKey("as")) {
                    Environment.saveDsc(context, referrerParamMap.get("as"));
                }
                if (referrerParamMap.containsKey("tk")) {
                    AceParameter.tk = referrerParamMap.get("tk");
                }
                if (referrerParamMap.containsKey("gsck")) {
                    Environment.addCookie(context, "GsCK_UAC", referrerParamMap.get("gsck"));
                }
            }
        }
        // Runs even for a null intent or a missing referrer: it cancels the pending timeout, marks
        // the first run done and wakes the thread waiting on mSendThread. The wait therefore ends
        // at whichever comes first, this call or the timeout.
        clearInstallReferrerHandler();
        Environment.onFirstExecute(context);
        synchronized (mSendThread) {
            mSendThread.notify();
        }
    }

    /**
     * Sends the given app info list, one task per query string from AceAppInfo.toQueryString; an
     * empty result queues nothing.
     */
    public void appList(@NonNull final Context context, List<AceAppInfo> appList) {
	    List<String> queryList = AceAppInfo.toQueryString(context, appList);

	    for(final String query : queryList) {

            // getInstance returns this same singleton, because instances are created only inside
            // initialize.
            InternalAceTM.getInstance().addTask(new SendThread.Task() {
                @Override
                public AceParameter buildParameter() {
                    AcePageEventBuilder builder = new AcePageEventBuilder(context);
                    builder.setModeAppList(query);
                    return builder.build();
                }
            });
        }
    }

	/**
	 * The message and the Throwable are captured and handed to SdkLoggerParameterBuilder only when
	 * buildParameter runs.
	 */
	public void sdkLogger(@NonNull final Context context, @NonNull String loggerString, @NonNull Throwable tr) {
        InternalAceTM.getInstance().addTask(new SendThread.Task() {
            @Override
            public AceParameter buildParameter() {
                AceTMLoggerParameter.SdkLoggerParameterBuilder builder = new AceTMLoggerParameter.SdkLoggerParameterBuilder(context);
                builder.setModeLogger(loggerString, tr);
                return builder.build();
            }
        });
    }

    /**
     * Same as the overload above, but without a Throwable.
     */
    public void sdkLogger(@NonNull final Context context, @NonNull String loggerString) {
        InternalAceTM.getInstance().addTask(new SendThread.Task() {
            @Override
            public AceParameter buildParameter() {
                AceTMLoggerParameter.SdkLoggerParameterBuilder builder = new AceTMLoggerParameter.SdkLoggerParameterBuilder(context);
                builder.setModeLogger(loggerString);
                return builder.build();
            }
        });
    }

    /**
     * Webview 관련 .
     */
    public void onPageStart(@NonNull WebView webView) {
        // File-scheme cookies are allowed from API 12 (HONEYCOMB_MR1), where this call exists.
        // JavaScript is then enabled so pages can reach the interface added under the name _AceTM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            CookieManager.setAcceptFileSchemeCookies(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // "_AceTM" is the name that will be used within the web pages to
        // reference the object that is exposed via this interface.
        webView.addJavascriptInterface(new AceWebViewInterface(webView.getContext()), "_AceTM");
    }

    /**
     * Builds the page view right away on the calling thread and injects it into the page, instead
     * of queuing a task.
     */
    public void onPageFinished(@NonNull WebView webView) {
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.matches("http.*")) {
                url = url.replaceFirst("^(https?://)[^/]*/?", "");
            }else if(url.matches("file.*")) {
                url = url.replaceFirst("^(file?://)[^/]*/?", "");
            }
            Context context = webView.getContext();
            if (context != null) {
                AcePageEventBuilder builder = new AcePageEventBuilder(webView.getContext());
                builder.setModePV(url);
                AceParameter page = builder.build();
                // replace removes every question mark in the query string, not only the leading
                // one.
                String paramString = page.toQueryString().replace("?", "");
                AceLocalLogger.infoPrint("###Send to WebView : " + paramString + " ###");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists from API 19 (KITKAT); older versions run the same
                    // two statements through javascript: URLs. In both cases the aceHybridApp flag
                    // is set before applog is called.
                    webView.evaluateJavascript("window.aceHybridApp=1", null);
                    // The parameter string is escaped because it sits inside a single-quoted
                    // JavaScript literal.
                    webView.evaluateJavascript("_AceTM.applog('" + escapeJsString(paramString) + "')", null);
                } else {
                    webView.loadUrl("javascript:window.aceHybridApp=1");
                    webView.loadUrl("javascript:_AceTM.applog('" + escapeJsString(paramString) + "')");
                }
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

	/**
	 * Returns the service id from the configuration, or on the deprecated path the one read by
	 * Environment.getAppKey.
	 */
	public String getAppKey() {
		return mAppKey;
	}

}
