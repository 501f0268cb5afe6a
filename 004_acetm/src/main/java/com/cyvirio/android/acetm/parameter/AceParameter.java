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
import com.cyvirio.android.acetm.internal.InternalAceTM;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.policy.AcePolicy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * AceParameter
 *
 * Ace Logic Parameter Class
 */
public class AceParameter {
    private AceEventBuilder builder;
    public static String tk;
    /**
     * Non-null while a push entry is pending. setEref then forces "bookmark", and setAcpPush
     * merges the value into prmt and clears it.
     */
    public static String acpPush;
    /**
     * These statics hold page-view state shared by every builder in the process. Inside
     * AcePageEventBuilder the simple names eref, avt, aet, rdm and url resolve to these statics,
     * because the same-named fields of AceEventBuilder are private and are not inherited.
     */
    private static String eref;
    /**
     * 0 means no page view yet in this process; setPvTime then seeds it from the stored aet.
     */
    private static long avt;
    private static long aet;
    /**
     * Set to 1 by init and cleared to 0 by the first build(), so only builders created before that
     * build carry 1.
     */
    private static int avn;
    /**
     * "Direct" after init; the first build() replaces it with the package name.
     */
    private static String rdm;
    /**
     * Url of the last page view; the next page view moves it to eref.
     */
    private static String url;
    private static boolean isFirstPv;

    protected AceParameter(@NonNull AceEventBuilder builder) {
        this.builder = builder;
    }

    /**
     * Make Parameter to Query String
     * @return Parameter query string
     */
    public String toQueryString() {
        // Starts from an empty Uri so the returned string carries only the encoded parameters.
        Uri.Builder queryBuilder = Uri.parse("").buildUpon();
        try {
            int loopCount = 0;
            Class tmpClass = builder.getClass();
            do {
                loopCount++;
                // Fields of the concrete builder come first, then those of each superclass up to
                // Object. A null object field is skipped, but primitives are always sent, so an
                // unset int goes out as 0. getDeclaredFields has no guaranteed order, so parameter
                // order may vary.
                for (Field field : tmpClass.getDeclaredFields()) {
                    field.setAccessible(true);
                    Query query;
                    if ((query = field.getAnnotation(Query.class)) != null) {
                        try {
                            Object data = field.get(builder);
                            if (data != null) {
                                // An empty annotation name falls back to the Java field name.
                                queryBuilder.appendQueryParameter(query.name().equals("") ? field.getName() : query.name(), data.toString());
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Caps the walk at 11 classes. Going past it throws into the catch below, which
                // logs and returns the parameters gathered so far.
                if (loopCount > 10) throw new Exception("An infinite loop occurs in AceParameter.toQueryString()");
            } while ((tmpClass = tmpClass.getSuperclass()) != null);
        } catch (Exception e) {
            AceLocalLogger.errorPrint(builder.mContext, "###Can not make AceParameter 'toQueryString'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return queryBuilder.toString();
    }

    /**
     * App tracking parameter builder base class
     */
    public static class AceEventBuilder {
        protected Context mContext;
        @Query(name = "avt") private long avt;
        @Query(name = "avn") private int avn;
        @Query(name = "aci") private String aci;
        @Query(name = "acm") private String acm;
        @Query(name = "aem") private String aem;
        @Query(name = "avc") private int avc;
        @Query(name = "aet") private long aet;
        @Query(name = "cid") private String cid;
        @Query(name = "uid") private String uid;
        @Query(name = "did") private String did;
        @Query(name = "ck") private int ck;
        @Query(name = "rel") private int rel;
        @Query(name = "url") private String url;
        @Query(name = "prmt") private String prmt;
        @Query(name = "eref") private String eref;
        @Query(name = "rdm") private String rdm;
        @Query(name = "bz") private String bz;
        @Query(name = "os") private String os;
        @Query(name = "dim") private String dim;
        @Query(name = "ul") private String ul;
        @Query(name = "ern") private Integer ern;
        @Query(name = "sm") private int sm;
        @Query(name = "ovt") private long ovt;
        @Query(name = "dmn") private String dmn;
        @Query(name = "dtc") private String dtc;
        @Query(name = "dav") private String dav;
        @Query(name = "dsc") private String dsc;
        @Query(name = "sv") private String sv;
        @Query(name = "cpy") private String cpy;

        public static String ACM_NONE = "";
        public static String ACM_SITE = "SITE";
        public static String ACM_EVENT = "EVENT";
        public static String ACM_PRODUCT = "PRODUCT";
        public static String ACM_APP = "APP";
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

        public AceEventBuilder(Context context) {
            this.mContext = context;
            // If a push is pending at construction, setEref("") already turns into "bookmark". ern
            // starts null, so it is left out of the query until setModeError sets it.
            setAci(InternalAceTM.getInstance().getAppKey())
                    .setAcm(ACM_NONE)
                    .setAem(AEM_NONE)
                    .setCid(Environment.loadCid(context))
                    .setAvt(AceParameter.avt)
                    .setAet(AceParameter.aet)
                    .setAvn(AceParameter.avn)
                    .setAvc(Environment.loadAvc(context))
                    .setDid(Environment.getDeviceId(context))
                    .setBz(Environment.getApplicationName(context))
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
                    .setSv(Environment.getSdkVersion(context))
                    .setCpy(AcePolicy.getCpPrivate(context))
                    .setOvt(Environment.loadOvt(context));
        }

        protected AceEventBuilder setModeEvent() {
            return setAcm(ACM_EVENT);
        }

        /**
         * 외부 링크 타는 이벤트를 남깁니다.
         *
         * @param href Location URL
         * @return AceEventBuilder
         */
        public AceEventBuilder setModeEventHref(String href) {
            // Long values are cut to 127 characters by reduceTextCount.
            return setModeEvent().setAem(AEM_HREF).setEref(reduceTextCount(href));
        }

        /**
         * 다운로드 초이스 사항을 결정 한다. 파라미터로 안드로이드 Uri.toString값이나 File.getName값을 넣어 주면 됨.<br/>
         * Must be href contain '.'
         *
         * @param downloadFile android Uri.toString or File.getName()
         * @return AceEventBuilder
         */
        public AceEventBuilder setModeEventDownload(String downloadFile) {
            // Only a warning; the value is still sent, null included.
            if (downloadFile == null || !downloadFile.contains(".")) {
                AceLocalLogger.warningPrint(mContext, "###Must be href contain '.'###");
            }
            return setModeEventHref(downloadFile);
        }

        /**
         * <TEL> 전화번호 이벤트 설정. 형식에 맞지 않는 전화번호는 로그만 남기고 그대로 전송 함.
         * 정규식은 컨트리코드가 붙어 있을때 (+82) 본번-로컬번호(-4자리) [숫자, +, -]만 허용됨.
         * @param phoneNumber 전화번호
         * @return AceEventBuilder
         */
        public AceEventBuilder setModeTel(String phoneNumber) {
            // phoneNumber must not be null, because Pattern.matches throws on it. "010-1234-5678"
            // and "+82 10-1234-5678" both match: an optional three-character prefix of digits, '+'
            // or ',' with an optional space, then groups of 2-3, 3-4 and 4 digits joined by
            // hyphens. A non-matching number is only logged and is still sent.
            boolean isValidPhoneNumber = Pattern.matches("([+,0-9]{3} ?)?[0-9]{2,3}-[0-9]{3,4}-[0-9]{4}", phoneNumber);
            if (!isValidPhoneNumber) {
                AceLocalLogger.infoPrint(phoneNumber + " phone number is not valid number\n Please input phone number +00 000-0000-0000 or 000-0000-0000");
            }
            return setModeEvent().setAem(AEM_TEL).setEref(reduceTextCount(phoneNumber));
        }

        /**
         * 일반적인 클릭 이벤트 전송은 다음과 같이 <br/>
         * Button1 클릭시 (eref: Button 1)
         * Button2 클릭시 (eref: Button 2)
         *
         * @param clickName eref name
         * @return AceEventBuilder
         */
        public AceEventBuilder setModeClick(String clickName) {
            return setModeEvent().setAem(AEM_CLICK).setEref(reduceTextCount(clickName));
        }

        public AceEventBuilder setModeClickBanner(int promotionCode, int bannerCode) {
            // The promotion code goes out as a decimal eref and the banner code as sm.
            return setModeEvent().setAem(AEM_BC).setEref(Integer.toString(promotionCode)).setSm(bannerCode);
        }

        public AceEventBuilder setModeViewBanner(int promotionCode, int bannerCode) {
            return setModeEvent().setAem(AEM_BV).setEref(Integer.toString(promotionCode)).setSm(bannerCode);
        }

        /**
         * 에러 분석을 위한 에러 내용만 보냅니다.
         *
         * @param errCode javascript err code
         * @param reason javascript error reason
         * @return AceEventBuilder
         */
        public AceEventBuilder setModeError(int errCode, String reason) {
            // A null reason leaves eref as it was: "" from the constructor, or "bookmark" if a
            // push was pending.
            if (reason != null) setEref(reduceTextCount(reason));
            return setModeEvent().setAem(AEM_JSERR).setErn(errCode);
        }

        public AceEventBuilder setModeAppList(String appInfoQuery) {
            // Unlike the other modes, appInfoQuery is not shortened and acm is APP, not EVENT.
            return setAcm(ACM_APP).setAem(AEM_LIST).setEref(appInfoQuery);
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

        public AceEventBuilder setUid(String uid) {
            // Every uid passes through getSha1, including the one loaded in the constructor, so
            // callers pass the raw id.
            this.uid = Environment.getSha1(mContext, uid);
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

        /**
         * <eref>
         * DeepLink 로 Push 가 발생한 경우 eref value 는 무조건 bookmark 로 보내주어야 합니다.
         * eref 파라미터 받지 않는 ACM/AEM 의 경우는 파라미터 생략 가능하지만 그 외의 경우는 필수 파라미터 입니다.
         *
         * @param eref External page uri
         * @return AceEventBuilder
         */
        public AceEventBuilder setEref(String eref) {
            // While a push is pending, every eref is replaced by "bookmark", whatever value is
            // passed.
            if (acpPush != null) this.eref = "bookmark";
            else this.eref = eref;
            return this;
        }

        /**
         * DeepLink 로 Push가 발생한 경우 자동 셋팅 한다.
         * eref 는 bookmark 로 rdm 는 Direct 로 prmt 에는 push 에 들어온 추가 값을 붙여준다.
         */
        public AceEventBuilder setAcpPush() {
            // Runs once per push, because acpPush is cleared at the end and later builders get the
            // caller's eref and prmt. The push value goes in front of any existing prmt, e.g. push
            // "a=1" and prmt "b=2" give "a=1&b=2". This assigns the builder's own rdm, not the
            // shared one.
            if (acpPush != null) {
                rdm = "Direct";
                if (getPrmt() == null || getPrmt().isEmpty()) {
                    setPrmt(acpPush);
                } else {
                    setPrmt(acpPush + "&" + getPrmt());
                }
                acpPush = null;
            }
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

        public int getErn() {
            // A null ern is omitted from the query, while this getter reports 0.
            return ern == null ? 0 : ern;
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

        public String getSv() {
            return sv;
        }

        public AceEventBuilder setSv(String sv) {
            this.sv = sv;
            return this;
        }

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
         * The check reads this builder's own avn, copied from the shared value at construction.
         * The first build after init clears the shared avn and sets the shared rdm to the package
         * name. Later builders send avn 0, and later page views send that rdm.
         */
        public AceParameter build() {
            // Set started application package name to initial rdm
            if (avn == 1) {
                AceParameter.avn = 0;
                AceParameter.rdm = mContext.getPackageName();
            }
            return new AceParameter(this);
        }
    }

    /**
     * Page-view builder. rnd, mt and pcm are set on creation. The setModePV variants also fill
     * url, eref, the visit times and the stored membership data.
     */
    public static class AcePageEventBuilder extends AceEventBuilder {
        @Query(name = "pvn") private String pvn;
        @Query(name = "pvg") private String pvg;
        @Query(name = "inkw") private String inkw;
        @Query(name = "mid") private String mid;
        @Query(name = "age") private int age;
        @Query(name = "gd") private String gd;
        @Query(name = "mv") private int mv;
        @Query(name = "mt") private int mt;
        @Query(name = "ud1") private int ud1;
        @Query(name = "ud2") private int ud2;
        @Query(name = "ud3") private int ud3;
        @Query(name = "ud4") private int ud4;
        @Query(name = "ud5") private int ud5;
        @Query(name = "pno") private String pno;
        @Query(name = "pd") private String pd;
        @Query(name = "ct") private String ct;
        @Query(name = "piu") private String piu;
        @Query(name = "pr") private String pr;
        @Query(name = "rnd") private int rnd;
        @Query(name = "pcm") private int pcm;
        @Query(name = "tk") private String tk;

        public static int MT_DEFAULT = 0;
        public static int MT_LOGIN = 1;
        public static int MT_REGISTER = 2;
        public static int MT_WITHDRAW = 3;

        public AcePageEventBuilder(Context context) {
            super(context);
            // rnd lies in 0..99,999,999.
            setRnd((int) (Math.random() * 100000000)).setMt(MT_DEFAULT).setPcm(2);
        }

        public AcePageEventBuilder setModePV() {
            // The page name is the context class name with the package prefix removed and dots
            // turned into slashes. For example, class com.example.app.ui.Main in package
            // com.example.app gives "ui/Main".
            return setModePV(AceParameter.getContextName(mContext));
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        public AcePageEventBuilder setModePV(Fragment fragment) {
            return setModePV(AceParameter.getFragmentName(fragment));
        }

        /**
         * 조회시 AEM = PV 모드 설정<br/>
         * ACM(Action Mode) = SITE<br/>
         * AEM(Action Event Mode) = PV<br/>
         * url 에는 "패키지명/page" 경로가 설정되고, 이전 url 은 eref 가 됩니다.<br/>
         * @param page Visit page
         */
        public AcePageEventBuilder setModePV(String page) {
            // Set AVT, AET
            setPvTime();
            // Renew eref
            eref = url;
            // Set current page to url
            if (mContext != null) {
                // url becomes "package/page", and the previous url has just been moved to eref.
                // With a null context url is left unchanged, so eref and url hold the same value.
                String packageName = mContext.getPackageName();
                url = packageName + "/" + page;
            }
            // 초기 화면 처리
            if (isFirstPv) {
                // Cleared before setModeInit, so only the first page view after init carries tk.
                // Its eref is then forced to "bookmark" while url still records the page.
                isFirstPv = false;
                setModeInit();
                // Push 로 진입한 경우 eref 는 bookmark 가 되어야 하지만, 화면 정보는 저장 되어야 한다.
                eref = "bookmark";
            }
            // Order matters here. setUserInfo loads the stored membership values first, so
            // explicit membership setters chained after setModePV can override them. setEref runs
            // while acpPush is still set, so a pending push forces eref to "bookmark". setAcpPush
            // then sets this builder's rdm to "Direct", overriding the shared rdm passed just
            // before it, and clears acpPush. Only one page view therefore takes the push values.
            return (AcePageEventBuilder) setUserInfo().setAcm(ACM_SITE).setAem(AEM_PV).setRdm(rdm).setAvt(avt).setAet(aet).setEref(eref).setAcpPush().setUrl(url);
        }

        private void setPvTime() {
            // The visit times are shared statics. The first page view in the process starts avt
            // from the stored aet, and later ones move the previous aet into avt. aet then becomes
            // now plus the policy interval and is saved. For example, now 1,000,000 and interval
            // 1,800,000 give aet 2,800,000.
            if (avt == 0) {
                avt = Environment.loadAet(mContext);
            } else {
                avt = aet;
            }
            aet = System.currentTimeMillis() + AcePolicy.getTimeInterval(mContext);
            Environment.saveAet(mContext, aet);
        }

        /**
         * 링크가 안되거나 페이지 로딩이 완료 되지 않았을 경우 설정 모드 입니다. (PV = Page View)<br/>
         * <pgerr> ACM = "SITE", AEM = "PGERR" 이고, 그 외 값들은 전송 해야 합니다.</pgerr>
         * @param page Error page name
         * @return
         */
        public AcePageEventBuilder setModePageError(String page) {
            // A null page falls back to the context name as the page. PGERR replaces the PV mode
            // set by setModePV, and the rdm chosen there is kept.
            return (AcePageEventBuilder) (page == null ? setModePV() : setModePV(page)).setAem(AEM_PGERR);
        }

        public AcePageEventBuilder setModePageError() {
            return setModePageError(null);
        }

        /**
         * 해당 페이지에서 제대로 정상 처리 되지 않았기 때문에 빠져나감을 의미 함. (모니터링 용도로 확인하기 위함) (PV = Page View)<br/>
         * ACM = SITE AEM = PU<br/>
         * <pu>ACM = "SITE", AEM = "PU" 이고, 그 외 값들은 전송 해야 합니다. </pu>
         * @deprecated 사용하지 마세요. 절대 사용하면 안됨. 전혀 사용하지 않습니다.
         * @return
         */
        @Deprecated
        public AcePageEventBuilder setModePu() {
            return (AcePageEventBuilder) setAcm(ACM_SITE).setAem(AEM_PU).setRdm(rdm);
        }

        /**
         * 멤버쉽 액션에 따른 정보 전송 설정
         *
         * @param actionType SDK.MT_*
         * @param userId 회원 아이디
         * @param userAge 회원 나이
         * @param userGender Gender 성별 코드
         * @param group1 사용자그룹1 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group2 사용자그룹2 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group3 사용자그룹3 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group4 사용자그룹4 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group5 사용자그룹5 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @return
         */
        public AcePageEventBuilder setModeMemberShipAction(int actionType, String userId, int userAge, AceTM.Gender userGender, int group1, int group2, int group3, int group4, int group5) {
            return setModeMemberShipAction(null, actionType, userId, userAge, userGender, group1, group2, group3, group4, group5);
        }

        /**
         * 멤버쉽 액션에 따른 정보 전송 설정
         *
         * @param page Visit page
         * @param actionType SDK.MT_*
         * @param userId 회원 아이디
         * @param userAge 회원 나이
         * @param userGender Gender 성별 코드
         * @param group1 사용자그룹1 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group2 사용자그룹2 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group3 사용자그룹3 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group4 사용자그룹4 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @param group5 사용자그룹5 코드 (0 이상 정수, 지정되지 않은 경우 0)
         * @return
         */
        public AcePageEventBuilder setModeMemberShipAction(String page, int actionType, String userId, int userAge, AceTM.Gender userGender, int group1, int group2, int group3, int group4, int group5) {
            // Login data is stored before setModePV, whose setUserInfo reads it back, and the
            // setters chained below then set the same fields from the arguments. MT_DEFAULT and
            // MT_REGISTER store nothing. uid is reloaded last, so it reflects the save or reset
            // done here.
            if (actionType == MT_LOGIN) {
                // 로그인 상태 정보 업데이트
                Environment.saveUserInfo(mContext, userAge, userGender, group1, group2, group3, group4, group5);
                // UID 저장
                Environment.saveUid(mContext, userId);
            } else if (actionType == MT_WITHDRAW) {
                // 회원탈퇴시 로그인 정보 초기화 처리
                Environment.resetUserInfo(mContext);
            }
            // mt   멤버쉽액션 코드
            // mid  회원 아이디
            // age  회원 나이
            // gd   Gender 성별 코드
            // ud1  사용자그룹1 코드
            // ud2  사용자그룹2 코드
            // ud3  사용자그룹3 코드
            // ud4  사용자그룹4 코드
            // ud5  사용자그룹5 코드
            return (AcePageEventBuilder) (page == null ? setModePV() : setModePV(page)).setMt(actionType).setMid(userId).setAge(userAge).setGd(userGender).setUd1(group1).setUd2(group2).setUd3(group3).setUd4(group4).setUd5(group5).setUid(Environment.loadUid(mContext));
        }

        public AcePageEventBuilder setModeMemberShipAction(int actionType, String userId, int userAge, AceTM.Gender userGender) {
            return setModeMemberShipAction(actionType, userId, userAge, userGender, 0, 0, 0, 0, 0);
        }

        public AcePageEventBuilder setModeMemberShipAction(String page, int actionType, String userId, int userAge, AceTM.Gender userGender) {
            return setModeMemberShipAction(page, actionType, userId, userAge, userGender, 0, 0, 0, 0, 0);
        }

        /**
         * 상품 상세 정보 조회시 설정 사용
         *
         * @param productNumber 상품 코드(SKU)
         * @param productName 상품명
         * @param productPrice 상품 판매가
         * @param productCategory 상품 카테고리명
         * @param productImageUrl 상품이미지주소
         * @return AceEventBuilder
         */
        public AcePageEventBuilder setModePageDetailView(String productNumber, String productName, double productPrice, String productCategory, String productImageUrl) {
            return setModePageDetailView(null, productNumber, productName, productPrice, productCategory, productImageUrl);
        }

        /**
         * 상품 상세 정보 조회시 설정 사용
         *
         * @param page Visit page
         * @param productNumber 상품 코드(SKU)
         * @param productName 상품명
         * @param productPrice 상품 판매가
         * @param productCategory 상품 카테고리명
         * @param productImageUrl 상품이미지주소
         * @return AceEventBuilder
         */
        public AcePageEventBuilder setModePageDetailView(String page, String productNumber, String productName, double productPrice, String productCategory, String productImageUrl) {
            // The price goes through Environment.toModifiedString; only the product name is
            // shortened.
            return (page == null ? setModePV() : setModePV(page)).setPr(Environment.toModifiedString(productPrice)).setPno(productNumber).setPd(reduceTextCount(productName)).setCt(productCategory).setPiu(productImageUrl);
        }

        /**
         * 내부 검색어 조회시 설정 사용
         *
         * @param keyword 내부 검색어
         * @return AceEventBuilder
         */
        public AcePageEventBuilder setModeInnerSearch(String keyword) {
            return setModeInnerSearch(null, keyword);
        }

        /**
         * 설정 사용자가 설치 후 처음 방문하였을 경우 신규 유입으로 인식하여 TK 파라미터를 자동 생성 입니다.
         * 내부적으로 하는 일로는 device normalize name 을 구하고, 게재 URI 를 string 형식으로 출력합니다.
         * @return AceEventBuilder
         */
        public AcePageEventBuilder setModeInit() {
            // Called by setModePV on the first page view after init.
            return setTk(makeFingerprint(mContext));
        }

        private String makeFingerprint(Context context) {
            String deviceNormalizeName = getDeviceNormalizeName(context);
            // Dots in the address become underscores so that "." stays the separator inside the
            // fingerprint.
            String ip = Environment.getIpAddress(context).replaceAll("\\.", "_");
            String language = Environment.getLanguage(context).toUpperCase();
            String osName = getFingerPrintOsName();
            long installTime = getInstallUnixTimeStamp(context);

            // Shape: "FP:" + device name + "." + OS name + "." + address + "." + install time in
            // ms + "." + upper-cased language. An install time of 0 or 1 means the lookup failed.
            return "FP:" + deviceNormalizeName + "." + osName + "." + ip + "." + installTime + "." + language;
        }

        private String getFingerPrintOsName() {
            String osName = "Android";
            try {
                String releaseNumber = Build.VERSION.RELEASE;
                if (releaseNumber != null) {
                    // Dots are removed, e.g. release "8.1.0" gives "Android810". Without a release
                    // the name stays "Android".
                    osName = "Android" + releaseNumber.trim().replaceAll("\\.", "");
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(mContext, "###Can not 'getFingerPrintOsName'! reason:" + e.getLocalizedMessage() + "###", e);
            }
            return osName;
        }

        private long getInstallUnixTimeStamp(Context context) {
            long timestamp = 0;
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                String packageName = context.getPackageName();
                timestamp = installTimeFromPackageManager(packageManager, packageName);
                // A failed firstInstallTime lookup gives -1 and falls back to the APK file's
                // modification time. Any other exception leaves 0.
                if (timestamp < 0) {
                    timestamp = apkUpdateTime(packageManager, packageName);
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'getInstallUnixTimeStamp'! reason:" + e.getLocalizedMessage() + "###", e);
            }
            return timestamp;
        }

        private long apkUpdateTime(PackageManager packageManager, String packageName) {
            // 1 marks an APK time that could not be read, distinct from the 0 of an outer failure.
            long timestamp = 1;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                File apkFile = new File(applicationInfo.sourceDir);
                if (apkFile.exists()) {
                    timestamp = apkFile.lastModified();
                }
            } catch (Exception e) {
                AceLocalLogger.warningPrint(mContext, "###Can not 'apkUpdateTime'! reason:" + e.getLocalizedMessage() + "###", e);
            }
            return timestamp;
        }

        private long installTimeFromPackageManager(PackageManager packageManager, String packageName) {
            long timestamp = 0;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                timestamp = packageInfo.firstInstallTime;
            } catch (Exception e) {
                // -1 tells the caller to try the APK file instead.
                timestamp = -1;
            }
            return timestamp;
        }

        private static String getDeviceNormalizeName(Context context) {
            try {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // A case-sensitive prefix test keeps the maker from being repeated when the model
                // already starts with it. Spaces and '+' are stripped, e.g. maker "maker" with
                // model "Phone 2+" gives "MakerPhone2". A null field throws and yields "".
                if (model.startsWith(manufacturer)) {
                    return capitalize(context, model).replace(" ", "").replace("+", "");
                } else {
                    return (capitalize(context, manufacturer) + model).replace(" ", "").replace("+", "");
                }
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'getDeviceNormalizeName'! reason:" + e.getLocalizedMessage() + "###", e);
            }
            return "";
        }

        private static String capitalize(Context context, String s) {
            try {
                // Null or empty input is returned as given.
                if (TextUtils.isEmpty(s)) {
                    return s;
                }
                char[] arr = s.toCharArray();
                // Upper-cases the first letter of each whitespace-separated word and keeps the
                // rest, e.g. "big maker" gives "Big Maker". Digits do not consume the capital, so
                // "2nd" gives "2Nd".
                boolean capitalizeNext = true;
                String phrase = "";
                for (char c : arr) {
                    if (capitalizeNext && Character.isLetter(c)) {
                        phrase += Character.toUpperCase(c);
                        capitalizeNext = false;
                        continue;
                    } else if (Character.isWhitespace(c)) {
                        capitalizeNext = true;
                    }
                    phrase += c;
                }
                return phrase;
            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Can not 'capitalize'! reason:" + e.getLocalizedMessage() + "###", e);
            }
            return "";
        }

        /**
         * 내부 검색어 조회시 설정 사용
         *
         * @param page Visit page
         * @param keyword 내부 검색어
         * @return AceEventBuilder
         */
        public AcePageEventBuilder setModeInnerSearch(String page, String keyword) {
            return (page == null ? setModePV() : setModePV(page)).setInkw(reduceTextCount(keyword));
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

        public String getPr() {
            return pr;
        }

        public AcePageEventBuilder setPr(String pr) {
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

        private AcePageEventBuilder setUserInfo() {
            try {
                SharedPreferences sharedPreferences = EncryptSharedPreferences.getInstance(mContext);
                AceTM.Gender genderCode;
                int gender = sharedPreferences.getInt("_AceTM.Gd", 0);
                // Stored 5 maps to MAN_CODE, 6 to WOMAN_CODE, and any other value, a missing one
                // included, to UNKNOWN_CODE.
                if (gender == 5) {
                    genderCode = AceTM.Gender.MAN_CODE;
                } else if (gender == 6) {
                    genderCode = AceTM.Gender.WOMAN_CODE;
                } else {
                    genderCode = AceTM.Gender.UNKNOWN_CODE;
                }
                // Missing keys read as 0. If the store throws, the error is logged and the fields
                // keep their earlier values.
                return setMt(sharedPreferences.getInt("_AceTM.Mt", 0))
                        .setAge(sharedPreferences.getInt("_AceTM.Age", 0))
                        .setGd(genderCode)
                        .setUd1(sharedPreferences.getInt("_AceTM.Ud1", 0))
                        .setUd2(sharedPreferences.getInt("_AceTM.Ud2", 0))
                        .setUd3(sharedPreferences.getInt("_AceTM.Ud3", 0))
                        .setUd4(sharedPreferences.getInt("_AceTM.Ud4", 0))
                        .setUd5(sharedPreferences.getInt("_AceTM.Ud5", 0));
            } catch (Exception e) {
                AceLocalLogger.errorPrint(mContext, "###Can not setUserInfo reason:" + e.getLocalizedMessage() + "###", e);
            }
            return this;
        }
    }

    /**
     * Product builder. acm is PRODUCT from the constructor; only setModeEventSns switches it to
     * EVENT.
     */
    public static class AceProductEventBuilder extends AceEventBuilder {
        @Query(name = "orn") private String orn;
        @Query(name = "orp") private String orp;
        @Query(name = "opa") private String opa;
        @Query(name = "pno") private String pno;
        @Query(name = "prn") private String prn;
        @Query(name = "prt") private int prt;
        @Query(name = "pyn") private String pyn;

        public AceProductEventBuilder(Context context) {
            super(context);
            // Null fields are left out of the query, so order and payment fields appear only once
            // a mode sets them. prt is an int and is always sent.
            setOpa(null).setOrp(null).setPyn(null).setPno(null).setAcm(ACM_PRODUCT);
        }

        /**
         * Cart 담기
         * @param productQuery Product merge query
         * @return
         */
        public AceProductEventBuilder setModeCart(String productQuery) {
            return (AceProductEventBuilder) setAem(AEM_CART).setEref(productQuery);
        }

        /**
         * Wish
         * @param productQuery Product merge query
         * @return
         */
        public AceProductEventBuilder setModeWish(String productQuery) {
            return (AceProductEventBuilder) setAem(AEM_WISH).setEref(productQuery);
        }

        /**
         * 바로구매
         * @param productQuery Product merge query
         * @return
         */
        public AceProductEventBuilder setModeNow(String productQuery) {
            return (AceProductEventBuilder) setAem(AEM_NOW).setEref(productQuery);
        }

        /**
         * 구매 이벤트 설정
         * @param paymentMethod Payment method
         * @param orderNumber Order number
         * @param totalPrice Total price
         * @param productQuery Product merge query
         * @return
         */
        public AceProductEventBuilder setModeBuy(String paymentMethod, String orderNumber, double totalPrice, String productQuery) {
            // ovt takes the value returned by saveOvtNow.
            return (AceProductEventBuilder) setOrn(orderNumber).setOpa(paymentMethod).setOrp(Environment.toModifiedString(totalPrice)).setAem(AEM_BUY).setEref(productQuery).setOvt(Environment.saveOvtNow(mContext));
        }

        /**
         * 결제 수단에 대한 정보입니다.
         * @param payName Pay name
         * @param productQuery Product merge query
         * @return
         */
        public AceProductEventBuilder setModePay(String payName, String productQuery) {
            return (AceProductEventBuilder) setPyn(payName).setAem(AEM_PAY).setEref(productQuery);
        }

        /**
         * 상품별 Review 에 대한 정보입니다.
         * @param productNumber Product number (SKU)
         * @param reviewContents Review contents
         * @param score Score
         * @return
         */
        public AceProductEventBuilder setModeReview(String productNumber, String reviewContents, int score) {
            // Review sets no eref, so the constructor's value is kept.
            return (AceProductEventBuilder) setPno(productNumber).setPrn(reduceTextCount(reviewContents)).setPrt(score).setAem(AEM_REVIEW);
        }

        /**
         *
         * @param productNumber Product number (SKU)
         * @param sns sns 종류 입니다.
         * @return
         */
        public AceProductEventBuilder setModeEventSns(String productNumber, String sns) {
            return (AceProductEventBuilder) setPno(productNumber).setModeEvent().setAem(AEM_SNS).setEref(reduceTextCount(sns));
        }

        public String getOrn() {
            return orn;
        }

        public AceProductEventBuilder setOrn(String orn) {
            this.orn = orn;
            return this;
        }

        public String getOrp() {
            return orp;
        }

        public AceProductEventBuilder setOrp(String orp) {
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

    /**
     * Resets avn, rdm and isFirstPv only. avt, aet and url keep their values, so the next page
     * view moves the old aet into avt and sends the old url as eref.
     */
    public static void init(Context context) {
        // AVN
        // 어플리케이션 생명주기에서 AVN 정보를 초기화 시켜 주어야 합니다.
        avn = 1;
        // Initial rdm
        rdm = "Direct";
        Environment.updateAvc(context);
        isFirstPv = true;
    }

    public static void onCreate(Context context) {
    }

    /**
     * Get Context name with regex
     * @param context An Android Life cycle context
     * @return Modified package name
     */
    private static String getContextName(Context context) {
        try {
            // replace removes every occurrence of "package.", not just a leading one. A class
            // outside the app package keeps its full name with slashes. On failure the name is "",
            // so url becomes "package/".
            return context.getClass().getName().replace(context.getPackageName() + ".", "").replaceAll("\\.", "/");
        } catch (Exception e) {
            AceLocalLogger.errorPrint(context, "###Can not get 'Context Name'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * Get Fragment name with regex
     * @param fragment An Android Fragment
     * @return Modified package name
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private static String getFragmentName(Fragment fragment) {
        try {
            // A fragment with no activity throws here and yields "".
            return fragment.getClass().getName().replace(fragment.getActivity().getPackageName() + ".", "").replaceAll("\\.", "/");
        } catch (Exception e) {
            AceLocalLogger.errorPrint(fragment.getActivity(), "###Can not get 'Context Name'! reason:" + e.getLocalizedMessage() + "###", e);
        }
        return "";
    }

    /**
     * 최대 글자수 제한 기능<br/>
     * Reduce text count
     *
     * @param str Max limit size 128 characters
     * @return Reduced text
     */
    private static String reduceTextCount(String str) {
        // Text longer than 128 characters becomes its first 124 characters plus "...", 127 in
        // total. For example, 200 characters give 127. Null passes through.
        if (str != null && str.length() > 128) {
            str = str.substring(0, 124) + "...";
            AceLocalLogger.infoPrint("The number of " + str + " is too long, so it reduced to 128 characters.");
        }
        return str;
    }
}
