/*
 * Carries the settings the SDK is configured with; because its constructor is private, it is
 * created only through the nested builders. The constructor branches on the builder's concrete
 * type, then initFields copies application, key, flags and platform and creates a fresh activity
 * set. The builder's activity names are copied into that set afterwards. A Plus builder yields
 * platform 0 with privacy policy forced off and an optional encryption key, while a One builder
 * yields platform 1 with its privacy-policy flag and no encryption key. toJson and toString render
 * the settings, and the platform decides which extra field appears.
 */
package com.cyvirio.android.acetm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.StringUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ace-Counter에서 사용할 설정들을 담는 객체입니다.
 * <p>
 * AceConfigurationBuilder를 상속한 빌더(AceConfigurationBuilderForPlus / AceConfigurationBuilderForOne)를 통해 생성합니다.
 * </p>
 */
public final class AceConfiguration {

  private static final String TAG = "AceConfiguration";

  // 0: AceConfigurationBuilderForPlus, 1: AceConfigurationBuilderForOne
  private int platform = 0;
  private Application application;
  @Nullable private String key;
  @Nullable private String encryptKey;
  private boolean enablePrivacyPolicy;
  private boolean gather;
  private boolean debug;
  private HashSet<String> activities;

  @NonNull
  public Application getApplication() {
    return application;
  }

  @Nullable public String getEncryptKey() {
    return encryptKey;
  }

  /**
   * Returns the live set of activity simple names, not a copy, so changes made through it change
   * this configuration.
   */
  @NonNull public HashSet<String> getIgnoreCase() {
    return activities;
  }

  public int getPlatform() {
    return platform;
  }

  public boolean getDebug() {
    return debug;
  }

  public boolean getEnablePrivacyPolicy() { return enablePrivacyPolicy; }

  public boolean getGather() {
    return gather;
  }

  @NonNull
  public String getKey() {
    return key;
  }

  private AceConfiguration(@NonNull final AceConfigurationBuilder builder) {

    if (builder instanceof AceConfigurationBuilderForPlus) {

      AceConfigurationBuilderForPlus _builder = (AceConfigurationBuilderForPlus) builder;

      initFields(builder.application,
              _builder.getKey(),
              false,
              _builder.encryptKey,
              _builder.getDebug(),
              _builder.getGather(),
              _builder.platform);
    } else if (builder instanceof AceConfigurationBuilderForOne) {

      AceConfigurationBuilderForOne _builder = (AceConfigurationBuilderForOne) builder;

      initFields(builder.application,
              _builder.getKey(),
              _builder.enablePrivacyPolicy,
              null,
              _builder.getDebug(),
              _builder.getGather(),
              _builder.platform);
    }

    // Must run after initFields, which replaces this.activities with a new empty set. The names
    // are copied, so later addActivity calls on the builder do not reach this configuration.
    if (builder.activities.size() > 0) {
      this.activities.addAll(builder.activities);
    }
  }

  private void initFields(@NonNull final Application application, @Nullable final String key, final boolean enablePrivacyPolicy, @Nullable final String encryptKey, final boolean debug, final boolean gather, final int platform) {

    this.application = application;
    this.key = key;
    this.enablePrivacyPolicy = enablePrivacyPolicy;
    // A null or empty value leaves encryptKey null instead of storing "".
    if (!StringUtils.isEmpty(encryptKey)) {
      this.encryptKey = encryptKey;
    }
    this.debug = debug;
    this.gather = gather;
    this.activities = new HashSet<>();
    this.platform = platform;

    // A missing key only logs a warning; the configuration is still built.
    if (TextUtils.isEmpty(this.key)) {
      LocalLogger.warn(TAG, "not found CyviRio key.");
    }
  }

  @NonNull JSONObject toJson() throws JSONException {

    JSONObject result = new JSONObject();

    // Platform 0 exports encryptKey and platform 1 exports enablePrivacyPolicy; any other platform
    // exports neither.
    if (getPlatform() == 0) {
      result.put("encryptKey", getEncryptKey());
    } else if (getPlatform() == 1) {
      result.put("enablePrivacyPolicy", getEnablePrivacyPolicy());
    }
    result.put("key", getKey());
    result.put("debug", getDebug());
    result.put("gather", getGather());
    result.put("activities", activities);

    return result;
  }

  @NonNull
  @Override
  public String toString() {

    try {
      // Indented by 2 spaces. If serialization throws, the stack trace is printed and
      // Object.toString is returned instead.
      return toJson().toString(2);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return super.toString();
  }

  public static class AceConfigurationBuilderForPlus extends AceConfigurationBuilder {

    @Nullable
    private String encryptKey;

    public AceConfigurationBuilderForPlus(@NonNull final Application application) {

      this.application = application;
      this.activities = new HashSet<>();
      this.platform = 0;
      this.encryptKey = null;
    }

    public AceConfigurationBuilderForPlus addActivity(final Class<?>... activities) {

      for (final Class<?> activity : activities) {
        // Anonymous classes have an empty simple name and are skipped. Because only simple names
        // are kept, two activities with the same simple name in different packages count once.
        if (!TextUtils.isEmpty(activity.getSimpleName())) {
          this.activities.add(activity.getSimpleName());
        }
      }

      return this;
    }

    public AceConfigurationBuilderForPlus setDebug(boolean debug) {
      super.applyDebug(debug);
      return this;
    }

    @NonNull
    @Override
    public AceConfiguration build() {
      return new AceConfiguration(this);
    }

    @Nullable
    public String getEncryptKey() {
      return encryptKey;
    }

    public AceConfigurationBuilderForPlus setEncryptKey(@Nullable String encryptKey) {

      // An empty value is ignored rather than clearing, so setEncryptKey("k1") followed by
      // setEncryptKey("") leaves "k1".
      if (!TextUtils.isEmpty(encryptKey)) {
        this.encryptKey = encryptKey;
      }

      return this;
    }

    public AceConfigurationBuilderForPlus setGather(boolean gather) {
      super.applyGather(gather);
      return this;
    }

    public AceConfigurationBuilderForPlus setKey(@Nullable String key) {
      super.applyKey(key);
      return this;
    }
  }

  public static class AceConfigurationBuilderForOne extends AceConfigurationBuilder {

    private boolean enablePrivacyPolicy;

    public AceConfigurationBuilderForOne(@NonNull final Application application) {

      this.application = application;
      this.activities = new HashSet<>();
      this.platform = 1;
      // Privacy policy stays off until setEnablePrivacyPolicy is called; debug and gather default
      // to true from the base constructor.
      this.enablePrivacyPolicy = false;
    }

    public AceConfigurationBuilderForOne setDebug(boolean debug) {
      super.applyDebug(debug);
      return this;
    }

    public boolean getEnablePrivacyPolicy() { return enablePrivacyPolicy; }
    public AceConfigurationBuilderForOne setEnablePrivacyPolicy(boolean enablePrivacyPolicy) {
      this.enablePrivacyPolicy = enablePrivacyPolicy;
      return this;
    }

    public AceConfigurationBuilderForOne setGather(boolean gather) {
      super.applyGather(gather);
      return this;
    }

    public AceConfigurationBuilderForOne setKey(@NonNull String key) {
      super.applyKey(key);
      return this;
    }

    @NonNull
    @Override
    public AceConfiguration build() {
      return new AceConfiguration(this);
    }
  }

  /**
   * The key under the name the older engine (InternalAceTM) reads.
   */
  public String getServiceId() {
    return key;
  }

  /**
   * gather (automatic page views) under the name the older engine (InternalAceTM) reads.
   */
  public boolean getAutoPageView() {
    return gather;
  }
}
