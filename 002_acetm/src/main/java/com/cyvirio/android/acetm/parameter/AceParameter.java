/*
 * Builds the query string for one tracking event. A builder fills its fields from the device,
 * stored settings and process-wide state, a mode method picks the event type, and build() wraps
 * the builder so toQueryString() can turn each @Query field of its class chain into a name=value
 * pair. AceEventBuilder holds the common fields; AcePageEventBuilder adds page-view, member and
 * product-detail fields, and AceProductEventBuilder adds order and review fields. Static fields
 * link events in one process: init() resets them, each page view shifts the current screen into
 * the referrer and advances the view times, and the first build() clears the launch markers.
 */
package com.cyvirio.android.acetm.parameter;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.annotation.Query;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.policy.AcePolicy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Parameterクラス
 * パラメータクラス
 */
public class AceParameter {

    /**
     * Builder whose annotated fields toQueryString() reads by reflection. Only a reference is
     * kept, so setter calls made on the builder after build() still show in the output.
     */
    private AceEventBuilder builder;
    /**
     * Start time in seconds of the current page-view interval. On the first page view of the
     * process it is read back with Environment.loadAet; after that it takes the previous aet. Each
     * new builder copies it in its constructor.
     */
    private static long avt;
    /**
     * Time of the latest page view, in seconds plus the policy's time interval. setPvTime also
     * saves it with Environment.saveAet, so the next process can start avt from it.
     */
    private static long aet;
    /**
     * Stays 1 from init() until the first build(), then becomes 0. A builder copies it at
     * construction, so only builders created before that first build() send avn=1.
     */
    private static int avn;
    /**
     * Value sent as rdm on page views: "Direct" after init(), then the package name once the first
     * build() has run.
     */
    private static String rdm;
    /**
     * Referrer for the next page view: the url of the previous page view, or "bookmark" on the
     * first one.
     */
    private static String eref;
    /**
     * Screen of the latest page view, as package name + "/" + screen name. New builders copy it
     * into their url field.
     */
    private static String url;
    /**
     * True after init() until the first setModePV call. That call sets the fingerprint token and
     * the "bookmark" referrer.
     */
    private static boolean isFirstPv;
    /**
     * Token waiting for the next page view. setModePV copies it into the builder's tk and clears
     * it, so it is sent only once.
     */
    public static String tk;

    protected AceParameter(@NonNull AceEventBuilder builder) {
        this.builder = builder;
    }

    public String toQueryString() {
        Uri.Builder queryBuilder = Uri.parse("").buildUpon();
        try {
            int loopCount = 0;
            Class<?> tmpClass = builder.getClass();
            do{
                ++loopCount;
                for(Field field:tmpClass.getDeclaredFields()){
                    // The fields are private, so without this call field.get would throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    Query query = field.getAnnotation(Query.class);
                    if (query != null) {

                        try {
                            Object ojb = field.get(builder);
                            if (ojb != null) {
                                // appendQueryParameter encodes both key and value. An
                                // IllegalAccessException on one field only skips that field and
                                // the walk goes on.
                                queryBuilder.appendQueryParameter(!query.name().equals("") ? query.name() : field.getName(), ojb.toString());
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stops the walk once eleven classes have been read. The exception is caught below
                // and logged, and the pairs gathered so far are still returned. The shown
                // hierarchy has at most three levels, ending at Object.
                if(loopCount > 10){
                    throw new Exception("An infinite loop occurs in AceParameter.toQueryString()");
                }
            }while((tmpClass = tmpClass.getSuperclass()) != null);

        } catch (Exception e) {
            AceLocalLogger.errorPrint(builder.context, "###Can not make AceParameter 'toQueryString'! reason:"
                    + e.getLocalizedMessage() + "###", e);
        }
        // Returns whatever was appended, so a failure yields a partial query instead of an
        // exception.
        return queryBuilder.toString();
    }

    /**
     * Resets the per-launch state: avn back to 1, rdm to "Direct", and the first-page-view flag so
     * the next setModePV sends the fingerprint token. avt, aet, url, eref and tk are not reset
     * here.
     */
    public static void init(Context context) {
        avn = 1;
        rdm = "Direct";
        Environment.updateAvc(context);
        isFirstPv = true;
    }

    public static void onCreate(Context context) {

    }

    /**
     * Turns the context's class name into a path-like screen name. Every occurrence of the package
     * name followed by a dot is removed, then the remaining dots become slashes. For package
     * com.example.app and class com.example.app.ui.MainActivity the result is ui/MainActivity. A
     * class outside that package keeps its full name, with slashes. On any exception it logs and
     * returns an empty string.
     */
    private static String getContextName(Context context) {
        try {
            String contextName = context.getClass().getName();
            contextName = contextName.replace(context.getPackageName() + ".", "");
            contextName = contextName.replaceAll("\\.", "/");
            return contextName;
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'Context Name'! reason:"
                    + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * Applies the same transformation as getContextName, using the fragment's class and its
     * activity's package name. A failure is logged and yields an empty string.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private static String getFragmentName(Fragment fragment) {
        try {
            String contextName = fragment.getClass().getName();
            contextName = contextName.replace(fragment.getActivity().getPackageName() + ".", "");
            contextName = contextName.replaceAll("\\.", "/");
            return contextName;
        } catch (Exception e) {
            AceLocalLogger.errorPrint(fragment.getActivity(), "###Can not get 'Context Name'! reason:"
                    + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * Shortens text longer than 128 characters to its first 124 characters plus "...", 127
     * characters in all. A 200-character review is therefore sent as 127 characters. Null and text
     * of 128 characters or fewer pass through unchanged. The log message carries the already
     * shortened text.
     */
    private static String reduceTextCount(String tmpText) {
        if (tmpText != null && tmpText.length() > 128) {
            tmpText = tmpText.substring(0, 124) + "...";
            AceLocalLogger.infoPrint("The number of " + tmpText + " is too long, so it reduced to 128 characters.");
        }
        return tmpText;
    }


    /**
     * ParmeterBuilderクラス
     * パラメータビルダークラス
     */
    public static class AceEventBuilder {

        public static String ACM_NONE = "";
        public static String ACM_SITE = "SITE";
        public static String ACM_EVENT = "EVENT";
        public static String ACM_PRODUCT = "PRODUCT";
        public static String ACM_APP = "APP";

        /**
         * Values for the aem field, each used by one of the mode methods. AEM_NONE and ACM_NONE
         * are the empty strings the constructor starts with.
         */
        public static String AEM_NONE = "";
        public static String AEM_PV = "PV";
        public static String AEM_PU = "PU";
        public static String AEM_HREF = "HREF";
        public static String AEM_SNS = "SNS";
        public static String AEM_CLICK = "CLICK";
        public static String AEM_BC = "BC";
        public static String AEM_BV = "BV";
        public static String AEM_PGERR = "PGERR";
        public static String AEM_JSERR = "JSERR";
        public static String AEM_TEL = "TEL";
        public static String AEM_ACQ = "ACQ";
        public static String AEM_NOW = "NOW";
        public static String AEM_WISH = "WISH";
        public static String AEM_CART = "CART";
        public static String AEM_BUY = "BUY";
        public static String AEM_PAY = "PAY";
        public static String AEM_REVIEW = "REVIEW";
        public static String AEM_SDKERR = "SDKERR";
        public static String AEM_LIST = "LIST";

        @Query(name = "avt")
        private long avt; // アプリケーション実行の時間（seconds）

        @Query(name = "avn")
        private int avn; // アプリケーション起動広告ID取得回数、実行回数

        @Query(name = "aci")
        private String aci; // アプリID (UUIDタイプ)

        @Query(name = "acm")
        private String acm; // モード　SITE/EVENT/PRODUCT/APP

        @Query(name = "aem")
        private String aem; // モード　SITE時 PV/PU、EVENT時 HREF、CLICK、BC、BV、PGERR、JSERR、TEL、PRODUCT時 ACQ、NOW、WISH、CART、BUY、PAY、REVIEW、APP時 LIST

        @Query(name = "avc")
        private int avc; // アプリバージョンコード

        @Query(name = "aet")
        private long aet;

        @Query(name = "cid")
        private String cid; // 通信トラッキングID

        @Query(name = "uid")
        private String uid; // ユーザーID

        @Query(name = "did")
        private String did; // IFA/AAID

        @Query(name = "ck")
        private int ck; // IFA/AAID取得可否

        @Query(name = "rel")
        private int rel; // アプリ起動時のパラメータ有無: 0／未存在、 1／有り、 2／ユニバーサルリンク起動

        @Query(name = "url")
        private String url;

        @Query(name = "prmt")
        private String prmt;

        @Query(name = "eref")
        private String eref;

        @Query(name = "rdm")
        private String rdm;

        @Query(name = "bz")
        private String bz; // アプリ名

        @Query(name = "os")
        private String os; // OSバージョン

        @Query(name = "dim")
        private String dim; // 端末解像度

        @Query(name = "ul")
        private String ul; // 設定言語

        /**
         * Boxed so that a null ern leaves the parameter out of the query; getErn reports that case
         * as 0.
         */
        @Query(name = "ern")
        private Integer ern; // エラー番号

        /**
         * Primitive, so sm=0 is sent whenever no banner id was set.
         */
        @Query(name = "sm")
        private int sm; // バナーID

        @Query(name = "ovt")
        private long ovt; // 前回購入日

        @Query(name = "dmn")
        private String dmn;

        @Query(name = "dtc")
        private String dtc;

        @Query(name = "dav")
        private String dav;

        @Query(name = "dsc")
        private String dsc;

        @Query(name = "cpy")
        private String cpy;

        /**
         * コンテキスト
         */
        protected Context context;
        /**
         * アセブポリシー
         */
        protected AcePolicy acePolicy;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public AceEventBuilder(Context context) {
            // The context must be assigned before the chained setters. setUid calls
            // Environment.getSha1 with this.context, and acePolicy, created next from the same
            // context, is read by loadCid and setCpy.
            this.context = context; // Do not change the sequence of processing Contextが先

            acePolicy = AcePolicy.getInstance(context);

            // Fills every common field at construction: device and app facts from Environment,
            // stored ids, and the process-wide avt, aet, avn and url. ern starts null and is
            // omitted. prmt, rdm and eref start as empty strings, so they are sent as empty values
            // until a mode method replaces them.
            setAci(Environment.getAppKey(context))
                    .setAcm(ACM_NONE)
                    .setAem(AEM_NONE)
                    .setCid(Environment.loadCid(context, acePolicy))
                    .setAvt(AceParameter.avt)
                    .setAet(AceParameter.aet)
                    .setAvn(AceParameter.avn)
                    .setAvc(Environment.loadAvc(context)) // versionCodeを取得
                    .setDid(Environment.getDeviceId(context))
                    .setBz(Environment.getApplicationName(context)) // applicationNameを取得
                    .setCk(0)
                    .setRel(0)
                    .setPrmt("")
                    .setRdm("")
                    .setOs(Environment.getVersion())
                    .setDim(Environment.getResolution(context))
                    .setUl(Environment.getLanguage(context))
                    .setEref("")
                    .setUrl(AceParameter.url)
                    .setUid(Environment.loadUid(context))
                    .setErn(null)
                    .setDmn(AcePageEventBuilder.getDeviceNormalizeName(context))
                    .setDtc(Environment.getNetworkProvider(context))
                    .setDav(Environment.getApplicationVersion(context))
                    .setDsc(Environment.loadDsc(context))
                    .setCpy(acePolicy.getCpPrivate())
                    .setOvt(Environment.loadOvt(context))
            ;
        }

        /**
         * Only switches acm to EVENT; each caller then sets the matching aem.
         */
        protected AceEventBuilder setModeEvent() {
            return setAcm(ACM_EVENT);
        }

        /**
         * Link event: eref holds the link, shortened by reduceTextCount when it is over 128
         * characters. A null link leaves eref null, so eref drops out of the query.
         */
        public AceEventBuilder setModeEventHref(String ref) {
            return setModeEvent().setAem(AEM_HREF).setEref(reduceTextCount(ref));
        }

        /**
         * A value without a dot, or a null value, only triggers a warning. The event is still
         * built as an href event with that value.
         */
        public AceEventBuilder setModeEventDownload(String downloadFile) {
            if (downloadFile == null || !downloadFile.contains(".")) {
                AceLocalLogger.warningPrint(context, "###Must be href contain '.'###");
            }
            return setModeEventHref(downloadFile);
        }

        public AceEventBuilder setModeTel(String telNumber) {
            // Accepts an optional three-character prefix of '+', ',' or digits with an optional
            // space. That is followed by 2–3 digits, 3–4 digits and 4 digits joined by hyphens.
            // 012-3456-7890 and +12 34-567-8901 match. 01234567890 does not, which only logs a
            // notice; the number is still sent as eref.
            boolean isTelMatch = Pattern.matches("([+,0-9]{3} ?)?[0-9]{2,3}-[0-9]{3,4}-[0-9]{4}", telNumber);
            if (!isTelMatch) {
                AceLocalLogger.infoPrint(telNumber + " phone number is not valid number\n" +
                        " Please input phone number " +
                        "+00 000-0000-0000 " +
                        "or 000-0000-0000");
            }
            return setModeEvent().setAem(AEM_TEL).setEref(reduceTextCount(telNumber));
        }

        public AceEventBuilder setModeClick(String clickText) {
            return setModeEvent().setAem(AEM_CLICK).setEref(reduceTextCount(clickText));
        }

        /**
         * Banner click: the banner's prmt number goes into eref as decimal text, not into the prmt
         * field, which keeps its empty default. bnSm goes to sm.
         */
        public AceEventBuilder setModeClickBanner(int bnPrmt, int bnSm) {
            return setModeEvent().setAem(AEM_BC).setEref(Integer.toString(bnPrmt)).setSm(bnSm);
        }

        /**
         * Uses the same layout as setModeClickBanner, with aem BV for a banner view.
         */
        public AceEventBuilder setModeViewBanner(int bnPrmt, int bnSm) {
            return setModeEvent().setAem(AEM_BV).setEref(Integer.toString(bnPrmt)).setSm(bnSm);
        }

        /**
         * A null message keeps whatever eref already holds, which is the constructor's empty
         * string unless changed. A non-null message is cut to 127 characters when it is over 128.
         * The event goes out as EVENT/JSERR with the given error number.
         */
        public AceEventBuilder setModeError(int errorNo, String errorMessage) {
            if (errorMessage != null) {
                setEref(reduceTextCount(errorMessage));
            }
            return setModeEvent().setAem(AEM_JSERR).setErn(errorNo);
        }

        /**
         * App-list event under acm APP. The query text is stored in eref without shortening.
         */
        public AceEventBuilder setModeAppList(String appListQuery) {
            return setAcm(ACM_APP).setAem(AEM_LIST).setEref(appListQuery);
        }

        public long getAvt() {
            return avt;
        }

        public AceEventBuilder setAvt(long avt) {
            this.avt = avt;
            return this;
        }

        public int getAvn() {
            return avn;
        }

        public AceEventBuilder setAvn(int avn) {
            this.avn = avn;
            return this;
        }

        public String getAci() {
            return aci;
        }

        public AceEventBuilder setAci(String aci) {
            this.aci = aci;
            return this;
        }

        public String getAcm() {
            return acm;
        }

        public AceEventBuilder setAcm(String acm) {
            this.acm = acm;
            return this;
        }

        public String getAem() {
            return aem;
        }

        public AceEventBuilder setAem(String aem) {
            this.aem = aem;
            return this;
        }

        public int getAvc() {
            return avc;
        }

        public AceEventBuilder setAvc(int avc) {
            this.avc = avc;
            return this;
        }

        public long getAet() {
            return aet;
        }

        public AceEventBuilder setAet(long aet) {
            this.aet = aet;
            return this;
        }

        public String getCid() {
            return cid;
        }

        public AceEventBuilder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Stores the value returned by Environment.getSha1 for the given uid, not the uid itself,
         * and needs context to be set. Both the constructor and setModeMemberShipAction pass the
         * stored uid through here.
         */
        public AceEventBuilder setUid(String uid) {
            this.uid = Environment.getSha1(context, uid);
            return this;
        }

        public String getDid() {
            return did;
        }

        public AceEventBuilder setDid(String did) {
            this.did = did;
            return this;
        }

        public int getCk() {
            return ck;
        }

        public AceEventBuilder setCk(int ck) {
            this.ck = ck;
            return this;
        }

        public int getRel() {
            return rel;
        }

        public AceEventBuilder setRel(int rel) {
            this.rel = rel;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public AceEventBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getPrmt() {
            return prmt;
        }

        public AceEventBuilder setPrmt(String prmt) {
            this.prmt = prmt;
            return this;
        }

        public String getEref() {
            return eref;
        }

        public AceEventBuilder setEref(String eref) {
            this.eref = eref;
            return this;
        }

        public String getRdm() {
            return rdm;
        }

        public AceEventBuilder setRdm(String rdm) {
            this.rdm = rdm;
            return this;
        }

        public String getBz() {
            return bz;
        }

        public AceEventBuilder setBz(String bz) {
            this.bz = bz;
            return this;
        }

        public String getOs() {
            return os;
        }

        public AceEventBuilder setOs(String os) {
            this.os = os;
            return this;
        }

        public String getDim() {
            return dim;
        }

        public AceEventBuilder setDim(String dim) {
            this.dim = dim;
            return this;
        }

        public String getUl() {
            return ul;
        }

        public AceEventBuilder setUl(String ul) {
            this.ul = ul;
            return this;
        }

        /**
         * Null becomes 0 here, while toQueryString leaves a null ern out of the query entirely.
         */
        public int getErn() {
            return ern != null ? ern : 0;
        }

        public AceEventBuilder setErn(Integer ern) {
            this.ern = ern;
            return this;
        }

        public String getDmn() {
            return dmn;
        }

        public AceEventBuilder setDmn(String dmn) {
            this.dmn = dmn;
            return this;
        }

        public String getDtc() {
            return dtc;
        }

        public AceEventBuilder setDtc(String dtc) {
            this.dtc = dtc;
            return this;
        }

        public String getDav() {
            return dav;
        }

        public AceEventBuilder setDav(String dav) {
            this.dav = dav;
            return this;
        }

        public String getDsc() {
            return dsc;
        }

        public AceEventBuilder setDsc(String dsc) {
            this.dsc = dsc;
            return this;
        }

        /**
         * Boxes the primitive sm, so it never returns null.
         */
        public Integer getSm() {
            return sm;
        }

        public AceEventBuilder setSm(int sm) {
            this.sm = sm;
            return this;
        }

        public String getCpy() {
            return cpy;
        }

        public AceEventBuilder setCpy(String cpy) {
            this.cpy = cpy;
            return this;
        }

        public long getOvt() {
            return ovt;
        }

        public AceEventBuilder setOvt(long ovt) {
            this.ovt = ovt;
            return this;
        }

        /**
         * Checks the builder's own avn, copied at construction, not the static one. On the first
         * build after init() the static avn drops to 0 and the static rdm becomes the package
         * name. Later builders therefore send avn=0, and later page views send the package name as
         * rdm instead of "Direct". The returned parameter keeps a reference to this builder.
         */
        public AceParameter build() {

            if (avn == 1) {
                AceParameter.avn = 0;
                AceParameter.rdm = context.getPackageName();
            }
            return new AceParameter(this);
        }
    }

    /**
     * ParmeterBuilderクラス
     * パラメータビルダークラス
     */
    public static class AcePageEventBuilder extends AceEventBuilder {

        /**
         * Member status values for mt. setModeMemberShipAction saves user info for MT_LOGIN and
         * clears it for MT_WITHDRAW; the other values change no stored data.
         */
        public static int MT_DEFAULT = 0;
        public static int MT_LOGIN = 1;
        public static int MT_REGISTER = 2;
        public static int MT_WITHDRAW = 3;

        @Query(name = "pvn")
        private String pvn; // Page View 名

        @Query(name = "pvg")
        private String pvg; // カテゴリ

        @Query(name = "inkw")
        private String inkw; // 内部検索ワード

        @Query(name = "mid")
        private String mid; // 会員ID

        @Query(name = "age")
        private int age; // 年齢

        @Query(name = "gd")
        private String gd; // 性別

        @Query(name = "mv")
        private int mv; // お気に入り参照

        @Query(name = "mt")
        private int mt; // 会員ステータス 0:Normal 1:Login 2:SignUp 3:SignOut

        /**
         * ユーザ情報1
         */
        @Query(name = "ud1")
        private int ud1;

        /**
         * ユーザ情報2
         */
        @Query(name = "ud2")
        private int ud2;

        /**
         * ユーザ情報3
         */
        @Query(name = "ud3")
        private int ud3;

        /**
         * ユーザ情報4
         */
        @Query(name = "ud4")
        private int ud4;

        /**
         * ユーザ情報5
         */
        @Query(name = "ud5")
        private int ud5;

        @Query(name = "pno")
        private String pno; // 商品番号

        @Query(name = "pd")
        private String pd; // 商品名

        @Query(name = "ct")
        private String ct; // 商品カテゴリ

        @Query(name = "piu")
        private String piu; // 商品画像URL

        /**
         * Boxed so pr stays out of the query until setPr is called; getPr reports null as 0.
         */
        @Query(name = "pr")
        private Double pr; // 商品価格

        @Query(name = "rnd")
        private int rnd;

        @Query(name = "pcm")
        private int pcm;

        /**
         * Set to the fingerprint by setModeInit on the first page view. A pending AceParameter.tk
         * is applied afterwards, so it takes precedence.
         */
        @Query(name = "tk")
        private String tk; // トークン


        /**
         * 　コンストラクタ
         * @param context context
         */
        public AcePageEventBuilder(Context context) {
            super(context);
            // rnd is drawn once per builder, from 0 to 99,999,999, because Math.random() stays
            // below 1 and the cast truncates. pcm is always 2 at construction.
            setRnd((int) (Math.random() * 100000000))
                    .setMt(MT_DEFAULT)
                    .setPcm(2);
        }

        public AcePageEventBuilder setModePV() {
            return setModePV(getContextName(this.context));
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        public AcePageEventBuilder setModePV(Fragment fragment) {
            return setModePV(getFragmentName(fragment));
        }

        /**
         * Order matters here. The view times are advanced first. Then the previous url becomes the
         * referrer before url is set to package/contextName. For com.example.app and
         * ui/MainActivity the new url is com.example.app/ui/MainActivity, and the next page view
         * gets that as eref. setUserInfo loads the stored member data before the SITE/PV mode is
         * set. The updated static values then replace those the constructor copied.
         */
        public AcePageEventBuilder setModePV(String contextName) {

            setPvTime();

            AceParameter.eref = AceParameter.url;
            AceParameter.url = context.getPackageName() + "/" + contextName;

            // First page view since init(): sets the fingerprint token and forces the referrer to
            // "bookmark" instead of the previous url.
            if (AceParameter.isFirstPv) {
                AceParameter.isFirstPv = false;
                setModeInit();
                AceParameter.eref = "bookmark";
            }

            // A pending token overrides the fingerprint set just above. It is cleared so that only
            // this page view sends it.
            if (AceParameter.tk != null) {
                setTk(AceParameter.tk);
                AceParameter.tk = null;
            }


            // The casts hold because every setter returns this object, which is an
            // AcePageEventBuilder.
            return (AcePageEventBuilder) setUserInfo()
                    .setAcm(ACM_SITE)
                    .setAem(AEM_PV)
                    .setRdm(AceParameter.rdm) // TODO popupの時は？
                    .setAvt(AceParameter.avt)
                    .setAet(AceParameter.aet)
                    .setEref(AceParameter.eref)
                    .setUrl(AceParameter.url);
        }

        /**
         * Moves the page-view window forward. If avt has no value yet in this process, it is
         * loaded from the aet saved by an earlier run; otherwise it takes the previous aet. aet
         * then becomes the current time in seconds plus the policy interval, and is saved.
         * Example: saved aet 5000, interval 0, clock at 5600 s gives the first view avt 5000 and
         * aet 5600. A second view at 5700 s gets avt 5600 and aet 5700.
         */
        private void setPvTime() {
            if (AceParameter.avt == 0) {
                AceParameter.avt = Environment.loadAet(context);
            } else {
                AceParameter.avt = AceParameter.aet;
            }
            AceParameter.aet = (System.currentTimeMillis() / 1000L + acePolicy.getTimeInterval());

            Environment.saveAet(context, AceParameter.aet);
        }

        /**
         * Goes through setModePV, so the url, referrer and view times move exactly as for a normal
         * page view before aem is switched to PGERR.
         */
        public AcePageEventBuilder setModePageError(String contextName) {
            // A null name falls back to the context name as the page. The page view is sent with
            // aem PGERR.
            return (AcePageEventBuilder) (contextName == null ? setModePV() : setModePV(contextName))
                    .setAem(AEM_PGERR).setRdm(AceParameter.rdm);
        }

        public AcePageEventBuilder setModePageError() {
            return setModePageError(null);
        }

        /**
         * Only sets SITE/PU and rdm. Unlike setModePV, it leaves url, eref, view times and member
         * data as the constructor set them.
         */
        @Deprecated
        public AcePageEventBuilder setModePu() {
            return (AcePageEventBuilder) setAcm(ACM_SITE).setAem(AEM_PU).setRdm(AceParameter.rdm);
        }

        public AcePageEventBuilder setModeMemberShipAction(int mt, String mid, int age, AceTM.Gender gd, int ud1, int ud2, int ud3, int ud4, int ud5) {
            return setModeMemberShipAction(null, mt, mid, age, gd, ud1, ud2, ud3, ud4, ud5);
        }

        /**
         * For MT_LOGIN the profile and mid are saved before the page view is built, and
         * MT_WITHDRAW clears the stored profile first. The explicit arguments then override what
         * setUserInfo loaded, including mt. uid is reloaded with Environment.loadUid and passed
         * through setUid. For MT_DEFAULT and MT_REGISTER nothing is saved, but the given values
         * are still sent on this one event.
         */
        public AcePageEventBuilder setModeMemberShipAction(String contextName, int mt, String mid, int age, AceTM.Gender gd, int ud1, int ud2, int ud3, int ud4, int ud5) {

            if (mt == MT_LOGIN) {
                Environment.saveUserInfo(context, age, gd, ud1, ud2, ud3, ud4, ud5);
                Environment.saveUid(context, mid);
            } else if (mt == MT_WITHDRAW) {
                Environment.resetUserInfo(context);
            }

            return (AcePageEventBuilder) (contextName == null ? setModePV() : setModePV(contextName)).setMt(mt).setMid(mid).setAge(age).setGd(gd).setUd1(ud1).setUd2(ud2).setUd3(ud3).setUd4(ud4).setUd5(ud5).setUid(Environment.loadUid(context));
        }

        /**
         * These convenience overloads send all five user-data values as 0.
         */
        public AcePageEventBuilder setModeMemberShipAction(int mt, String mid, int age, AceTM.Gender gd) {
            return setModeMemberShipAction(mt, mid, age, gd, 0, 0, 0, 0, 0);
        }

        public AcePageEventBuilder setModeMemberShipAction(String contextName, int mt, String mid, int age, AceTM.Gender gd) {
            return setModeMemberShipAction(contextName, mt, mid, age, gd, 0, 0, 0, 0, 0);
        }

        public AcePageEventBuilder setModePageDetailView(String pno, String pdName, double pdPrice, String pdCategory, String pdImg) {
            return setModePageDetailView(null, pno, pdName, pdPrice, pdCategory, pdImg);
        }

        /**
         * Product detail page view. The name is shortened by reduceTextCount and the other product
         * values are sent as given. A null contextName uses the context's own class name.
         */
        public AcePageEventBuilder setModePageDetailView(String contextName, String pno, String pdName, double pdPrice, String pdCategory, String pdImg) {
            return (contextName == null ? setModePV() : setModePV(contextName)).setPr(pdPrice).setPno(pno).setPd(reduceTextCount(pdName)).setCt(pdCategory).setPiu(pdImg);
        }

        public AcePageEventBuilder setModeInnerSearch(String inkw) {
            return setModeInnerSearch(null, inkw);
        }

        /**
         * Search page view. The keyword is shortened when it is over 128 characters, and a null
         * keyword leaves inkw out.
         */
        public AcePageEventBuilder setModeInnerSearch(String contextName, String inkw) {
            return (contextName == null ? setModePV() : setModePV(contextName)).setInkw(reduceTextCount(inkw));
        }

        /**
         * Replaces tk with a device fingerprint. setModePV calls this on the first page view after
         * init().
         */
        public AcePageEventBuilder setModeInit() {
            return setTk(makeFingerprint(context));
        }

        private String makeFingerprint(Context context) {
            String model = getDeviceNormalizeName(context);
            String ip = Environment.getIpAddress(context, acePolicy).replaceAll("\\.", "_");
            String l = Environment.getLanguage(context).toUpperCase();
            String os = getFingerPrintOsName();
            long epoch = getInstallUnixTimeStamp(context);

            return new StringBuilder().append("FP:")
                    .append(model)
                    .append(".")
                    .append(os)
                    .append(".")
                    .append(ip)
                    .append(".")
                    .append(epoch)
                    .append(".")
                    .append(l)
                    .toString();
        }

        /**
         * Builds "Android" plus the release string, trimmed and without dots, so release 8.1.0
         * gives Android810. A null release or an error leaves plain "Android".
         */
        private String getFingerPrintOsName() {
            String name = "Android";
            try {
                String version = Build.VERSION.RELEASE;
                if (version != null) {
                    name = "Android" + version.trim().replaceAll("\\.", "");
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'getFingerPrintOsName'! reason:"
                        + e.getLocalizedMessage() + "###", e);
            }
            return name;
        }

        /**
         * Uses the package's first install time. If that lookup fails it returns -1, and the APK
         * file's modification time is used instead. Both values are in milliseconds. Returns 0 if
         * the surrounding calls throw.
         */
        private long getInstallUnixTimeStamp(Context context) {

            long installUnixTimeStamp = 0;
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                String packageName = context.getPackageName();

                installUnixTimeStamp = this.installTimeFromPackageManager(packageManager, packageName);

                if (installUnixTimeStamp < 0) {
                    installUnixTimeStamp = this.apkUpdateTime(packageManager, packageName);
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'getInstallUnixTimeStamp'! reason:"
                        + e.getLocalizedMessage() + "###", e);
            }
            return installUnixTimeStamp;
        }

        /**
         * Returns the APK file's last-modified time. It returns 1 when the file is missing or the
         * lookup throws.
         */
        private long apkUpdateTime(PackageManager packageManager, String packageName) {

            long unixTimeStamp = 1;
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                File apkFile = new File(appInfo.sourceDir);
                if (apkFile.exists()) {
                    unixTimeStamp = apkFile.lastModified();
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'apkUpdateTime'!"
                        + " reason:" + e.getLocalizedMessage() + "###", e);
            }
            return unixTimeStamp;
        }

        /**
         * Any failure, including an unknown package, yields -1. getInstallUnixTimeStamp treats -1
         * as the cue to fall back to apkUpdateTime.
         */
        private long installTimeFromPackageManager(PackageManager packageManager, String packageName) {

            long unixTimeStamp;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                unixTimeStamp = packageInfo.firstInstallTime;
            } catch (Exception e) {
                unixTimeStamp = -1;
            }
            return unixTimeStamp;
        }

        /**
         * Runs for every builder, because the base constructor calls it for dmn. When the model
         * already starts with the manufacturer (case-sensitive), only the model is capitalized and
         * its spaces stay. Otherwise the capitalized manufacturer is prefixed, and spaces and '+'
         * are stripped. Manufacturer acme with model Phone 5+ gives AcmePhone5, while model acme
         * x1 gives Acme X1. Errors yield an empty string.
         */
        private static String getDeviceNormalizeName(Context context) {

            String normalizeDeviceName = "";
            try {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                if (model.startsWith(manufacturer)) {
                    normalizeDeviceName = capitalize(context, model);
                } else {
                    normalizeDeviceName = (capitalize(context, manufacturer) + model).replace(" ", "").replace("+", "");
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'getDeviceNormalizeName'! reason:"
                        + e.getLocalizedMessage() + "###", e);
            }
            return normalizeDeviceName;
        }

        /**
         * Upper-cases the first letter at the start and the first letter after each whitespace
         * character. A non-letter before that letter does not use up the upper-casing, so 1st gen
         * becomes 1St Gen. Null or empty input is returned as is, and an error yields an empty
         * string.
         */
        private static String capitalize(Context context, String stringToConvert) {

            String downline;
            try {
                if (TextUtils.isEmpty(stringToConvert)) {
                    downline = stringToConvert;
                } else {
                    char[] arr = stringToConvert.toCharArray();
                    boolean capitalizeNext = true;
                    String tmpStr = "";

                    for (char c : arr) {
                        if (capitalizeNext && Character.isLetter(c)) {
                            tmpStr += Character.toUpperCase(c);
                            capitalizeNext = false;
                        } else {
                            if (Character.isWhitespace(c)) {
                                capitalizeNext = true;
                            }
                            tmpStr += c;
                        }
                    }
                    downline = tmpStr;
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'capitalize'! reason:"
                        + e.getLocalizedMessage() + "###", e);
                downline = "";
            }
            return downline;
        }

        public String getPvn() {
            return pvn;
        }

        public AcePageEventBuilder setPvn(String pvn) {
            this.pvn = pvn;
            return this;
        }

        public String getPvg() {
            return pvg;
        }

        public AcePageEventBuilder setPvg(String pvg) {
            this.pvg = pvg;
            return this;
        }

        public String getInkw() {
            return inkw;
        }

        public AcePageEventBuilder setInkw(String inkw) {
            this.inkw = inkw;
            return this;
        }

        public String getMid() {
            return mid;
        }

        public AcePageEventBuilder setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public int getAge() {
            return age;
        }

        public AcePageEventBuilder setAge(int age) {
            this.age = age;
            return this;
        }

        public String getGd() {
            return gd;
        }

        /**
         * A null gender is sent as an empty gd value rather than left out.
         */
        public AcePageEventBuilder setGd(AceTM.Gender gd) {
            this.gd = gd != null ? gd.toString() : "";
            return this;
        }

        public int getMv() {
            return mv;
        }

        public AcePageEventBuilder setMv(int mv) {
            this.mv = mv;
            return this;
        }

        public int getMt() {
            return mt;
        }

        public AcePageEventBuilder setMt(int mt) {
            this.mt = mt;
            return this;
        }

        public int getUd1() {
            return ud1;
        }

        public AcePageEventBuilder setUd1(int ud1) {
            this.ud1 = ud1;
            return this;
        }

        public int getUd2() {
            return ud2;
        }

        public AcePageEventBuilder setUd2(int ud2) {
            this.ud2 = ud2;
            return this;
        }

        public int getUd3() {
            return ud3;
        }

        public AcePageEventBuilder setUd3(int ud3) {
            this.ud3 = ud3;
            return this;
        }

        public int getUd4() {
            return ud4;
        }

        public AcePageEventBuilder setUd4(int ud4) {
            this.ud4 = ud4;
            return this;
        }

        public int getUd5() {
            return ud5;
        }

        public AcePageEventBuilder setUd5(int ud5) {
            this.ud5 = ud5;
            return this;
        }

        public String getPno() {
            return pno;
        }

        public AcePageEventBuilder setPno(String pno) {
            this.pno = pno;
            return this;
        }

        public String getPd() {
            return pd;
        }

        public AcePageEventBuilder setPd(String pd) {
            this.pd = pd;
            return this;
        }

        public String getCt() {
            return ct;
        }

        public AcePageEventBuilder setCt(String ct) {
            this.ct = ct;
            return this;
        }

        public String getPiu() {
            return piu;
        }

        public AcePageEventBuilder setPiu(String piu) {
            this.piu = piu;
            return this;
        }

        /**
         * Null, the state until setPr is called, reads as 0.
         */
        public double getPr() {
            return pr != null ? pr : 0;
        }

        public AcePageEventBuilder setPr(double pr) {
            this.pr = pr;
            return this;
        }

        public int getRnd() {
            return rnd;
        }

        public AcePageEventBuilder setRnd(int rnd) {
            this.rnd = rnd;
            return this;
        }

        public int getPcm() {
            return pcm;
        }

        public AcePageEventBuilder setPcm(int pcm) {
            this.pcm = pcm;
            return this;
        }

        public String getTk() {
            return tk;
        }

        public AcePageEventBuilder setTk(String tk) {
            this.tk = tk;
            return this;
        }

        /**
         * Loads the member profile kept in EncryptSharedPreferences, using 0 for any missing key.
         * Stored gender 5 maps to MAN_CODE, 6 to WOMAN_CODE, and anything else, including the
         * default 0, to UNKNOWN_CODE. If reading fails, the error is logged and the fields keep
         * their earlier values.
         */
        private AcePageEventBuilder setUserInfo() {
            try {
                SharedPreferences sharedPrefs = EncryptSharedPreferences.getInstance(context);
                int genderValue = sharedPrefs.getInt("_AceTM.Gd", 0);
                AceTM.Gender gderder;
                // 保存値 5:男性 6:女性 その他:不明
                if (genderValue == 5) {
                    gderder = AceTM.Gender.MAN_CODE;
                } else if (genderValue == 6) {
                    gderder = AceTM.Gender.WOMAN_CODE;
                } else {
                    gderder = AceTM.Gender.UNKNOWN_CODE;
                }

                return setMt(sharedPrefs.getInt("_AceTM.Mt", 0))
                        .setAge(sharedPrefs.getInt("_AceTM.Age", 0))
                        .setGd(gderder)
                        .setUd1(sharedPrefs.getInt("_AceTM.Ud1", 0))
                        .setUd2(sharedPrefs.getInt("_AceTM.Ud2", 0))
                        .setUd3(sharedPrefs.getInt("_AceTM.Ud3", 0))
                        .setUd4(sharedPrefs.getInt("_AceTM.Ud4", 0))
                        .setUd5(sharedPrefs.getInt("_AceTM.Ud5", 0));
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not setUserInfo"
                        + " reason:" + e.getLocalizedMessage() + "###", e);
                return this;
            }
        }
    }

    /**
     * ParmeterBuilderクラス
     * パラメータビルダークラス
     */
    public static class AceProductEventBuilder extends AceEventBuilder {

        @Query(name = "orn")
        private String orn; // 注文ID
        @Query(name = "orp")
        private Double orp; // 注文合計金額
        @Query(name = "opa")
        private String opa; // カード/COD/BANK/PAYPAL デフォルトNULL
        @Query(name = "pno")
        private String pno; // 商品番号(管理者が決めた商品コード)
        @Query(name = "prn")
        private String prn; // 商品レビュー
        @Query(name = "prt")
        private int prt; // レビュー評価
        @Query(name = "pyn")
        private String pyn; // PayPal/LINE/YAHOO

        /**
         * コンストラクタ
         * @param context context
         */
        public AceProductEventBuilder(Context context) {
            // acm is PRODUCT from construction, so the mode methods below only set aem. The
            // exception is setModeEventSns, which switches to EVENT.
            super(context);
            // The nulls keep the order and payment fields and pno out of the query until a mode
            // method fills them.
            setOpa(null)
                    .setOrp(null)
                    .setPyn(null)
                    .setPno(null)
                    .setAcm(ACM_PRODUCT);

        }

        /**
         * Cart, wish and now events differ only in aem. The reference is stored in eref without
         * shortening.
         */
        public AceProductEventBuilder setModeCart(String ref) {
            return (AceProductEventBuilder) setAem(AEM_CART).setEref(ref);
        }

        public AceProductEventBuilder setModeWish(String ref) {
            return (AceProductEventBuilder) setAem(AEM_WISH).setEref(ref);
        }

        public AceProductEventBuilder setModeNow(String ref) {
            return (AceProductEventBuilder) setAem(AEM_NOW).setEref(ref);
        }

        /**
         * Order event: ovt takes the value returned by Environment.saveOvtNow, replacing the one
         * the constructor loaded. eref is stored without shortening.
         */
        public AceProductEventBuilder setModeBuy(String opa, String orn, Double orp, String eref) {
            return (AceProductEventBuilder) setOrn(orn).setOpa(opa).setOrp(orp).setAem(AEM_BUY).setEref(eref).setOvt(Environment.saveOvtNow(context));
        }

        public AceProductEventBuilder setModePay(String pyn, String eref) {
            return (AceProductEventBuilder) setPyn(pyn).setAem(AEM_PAY).setEref(eref);
        }

        /**
         * Review event: only the review text is shortened, and eref keeps the constructor's empty
         * string.
         */
        public AceProductEventBuilder setModeReview(String pno, String prn, int prt) {
            return (AceProductEventBuilder) setPno(pno).setPrn(reduceTextCount(prn)).setPrt(prt).setAem(AEM_REVIEW);
        }

        /**
         * setModeEvent switches acm from PRODUCT to EVENT. An SNS share is therefore sent as
         * EVENT/SNS, with the product number in pno and the shortened SNS text in eref.
         */
        public AceProductEventBuilder setModeEventSns(String pno, String sns) {
            return (AceProductEventBuilder) setPno(pno)
                    .setModeEvent()
                    .setAem(AEM_SNS)
                    .setEref(reduceTextCount(sns));
        }

        public String getOrn() {
            return orn;
        }

        public AceProductEventBuilder setOrn(String orn) {
            this.orn = orn;
            return this;
        }

        /**
         * A null orp, the constructor's value, reads as 0 here while being left out of the query.
         */
        public double getOrp() {
            return orp != null ? orp : 0;
        }

        public AceProductEventBuilder setOrp(Double orp) {
            this.orp = orp;
            return this;
        }

        public String getOpa() {
            return opa;
        }

        public AceProductEventBuilder setOpa(String opa) {
            this.opa = opa;
            return this;
        }

        public String getPno() {
            return pno;
        }

        public AceProductEventBuilder setPno(String pno) {
            this.pno = pno;
            return this;
        }

        public String getPrn() {
            return prn;
        }

        public AceProductEventBuilder setPrn(String prn) {
            this.prn = prn;
            return this;
        }

        public int getPrt() {
            return prt;
        }

        public AceProductEventBuilder setPrt(int prt) {
            this.prt = prt;
            return this;
        }

        public String getPyn() {
            return pyn;
        }

        public AceProductEventBuilder setPyn(String pyn) {
            this.pyn = pyn;
            return this;
        }
    }
}
