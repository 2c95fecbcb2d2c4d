package net.lanvevio.fmw.dto;

/**
 * ユーザー設定DTO<br/>
 *
 */
public class UserSettingsDto extends BaseDto {

  /**
   * Every field is null until set. The constructor does not copy in the DEFAULT_ values.
   */
  private Long userId;
  private String deviceId;
  private String token;
  private String nickname;     // ニックネーム
  private String avatarUrl;    // アバター画像URL
  private Boolean notifyEnabled;     // 通知機能
  private Boolean vibrateEnabled;     // バイブレーション
  private Boolean soundEnabled;   // サウンド
  private Boolean darkMode;      // ダークモード
  /**
   * language and locale are separate fields, and both are read and written independently.
   */
  private String language;      // 言語設定
  private String locale;      // 言語設定
  private String region;     // 地域設定
  private String timezone;     // タイムゾーン設定
  /**
   * pageSize and retryCount are boxed and may be null. Check them before unboxing to int.
   */
  private Integer pageSize;     // ページングサイズ
  private Integer retryCount;     // リトライカウント
  private String refreshToken;     // リフレッシュトークン
  private Integer schemaVersion;
  private Integer searchType;

  /**
   * These statics are public and not final, so any code can reassign them for the whole process.
   * Static fields are not serialized with the object.
   */
  public static Boolean DEFAULT_ENABLE_PUSH = Boolean.TRUE;
  public static Boolean DEFAULT_ENABLE_SOUND = Boolean.TRUE;
  public static Boolean DEFAULT_ENABLE_VIBRATE = Boolean.TRUE;
  /**
   * apiVersion is static and mutable like the defaults above, so it is shared by all instances.
   */
  public static String apiVersion = "v3";
  public static final Integer SEARCH_TYPE_PREVIEW = 1;

  /**
   * Kept as an explicit no-argument constructor that leaves every field at null.
   */
  public UserSettingsDto() {
  }

  public void setRetryCount(Integer retryCount) {
    this.retryCount = retryCount;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setNotifyEnabled(Boolean notifyEnabled) {
    this.notifyEnabled = notifyEnabled;
  }

  public void setVibrateEnabled(Boolean vibrateEnabled) {
    this.vibrateEnabled = vibrateEnabled;
  }

  public void setSoundEnabled(Boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  public void setSearchType(Integer searchType) {
    this.searchType = searchType;
  }

  public void setDarkMode(Boolean darkMode) {
    this.darkMode = darkMode;
  }

  public Integer getSchemaVersion() {
    return schemaVersion;
  }

  public String getLocale() {
    return locale;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getRegion() {
    return region;
  }

  public String getTimezone() {
    return timezone;
  }

  public String getLanguage() {
    return language;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public Integer getPageSize() {
    return pageSize;
  }

  public Integer getRetryCount() {
    return retryCount;
  }

  public Long getUserId() {
    return userId;
  }

  public String getToken() {
    return token;
  }

  public Boolean getNotifyEnabled() {
    return notifyEnabled;
  }

  public Boolean getVibrateEnabled() {
    return vibrateEnabled;
  }

  public Boolean getSoundEnabled() {
    return soundEnabled;
  }

  public Boolean getDarkMode() {
    return darkMode;
  }

  public void setSchemaVersion(Integer schemaVersion) {
    this.schemaVersion = schemaVersion;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }

  public String getNickname() {
    return nickname;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

}
