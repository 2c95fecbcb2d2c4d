/*
 * Holds one set of settings: keywords and excluded keywords, price bounds, item statuses, nickname
 * filters, free shipping, excluded services, search type, three on/off switches, and seq, ver,
 * watchId and an updateMeta flag. Every instance field is a boxed type, so each starts as null.
 * The empty constructor does not apply the DEFAULT_SWITCH_ values. searchType can be set but has
 * no getter.
 */
package net.lanvevio.fmw.dto;

/**
 * ユーザー設定DTO<br/>
 *
 */
public class UserSettingsDto extends BaseDto {

  /**
   * seq is a Long here, while OfficialSearchDto keeps its seq as an Integer.
   */
  private Long seq;
  private String nicknameExs;
  private String excludeServices;
  private String ver;     // バージョン
  private String watchId;    // ウォッチID
  private Boolean switchAll;     // 通知ON/OFF
  private Boolean switchPopup;     // ポップアップON/OFF
  private Boolean switchTimeline;   // タイムラインON/OFF
  private Boolean updateMeta;      // 更新中
  private String name;      // 名前
  /**
   * itemStatuses is stored as one string, with no parsing or checking here.
   */
  private String itemStatuses;      // 商品の状態
  private String kwes;     // 除外キーワード
  private String kws;     // キーワード
  /**
   * pmax and pmin are boxed and may be null. Check them before unboxing to int.
   */
  private Integer pmax;     // 価格上限
  private Integer pmin;     // 価格下限
  private String nickname;     // 出品者ニックネーム
  /**
   * freeShipping is an Integer here and in OfficialSearchDto, while OfficialItemDto and
   * OfficialSearchResultItemDto use Boolean for a field of the same name.
   */
  private Integer freeShipping;
  private Integer searchType;

  /**
   * These three are public static and not final. They are shared by every instance and any code
   * can reassign them, and nothing in this class copies them into switchAll, switchTimeline or
   * switchPopup.
   */
  public static Boolean DEFAULT_SWITCH_ALL = Boolean.TRUE;
  public static Boolean DEFAULT_SWITCH_TIMELINE = Boolean.TRUE;
  public static Boolean DEFAULT_SWITCH_POPUP = Boolean.TRUE;
  /**
   * apiVersion is likewise a non-final static String, separate from AppConstants.API_VERSION,
   * which is an Integer.
   */
  public static String apiVersion = "v3";
  /**
   * Unlike the fields above it, this one is final. searchType can be set to it, but this class has
   * no getter that reads searchType back.
   */
  public static final Integer SEARCH_TYPE_PREVIEW = 1;

  /**
   * The empty constructor leaves every instance field null, the three switches included.
   */
  public UserSettingsDto() {
  }

  public void setPmin(Integer pmin) {
    this.pmin = pmin;
  }

  public void setSeq(Long seq) {
    this.seq = seq;
  }

  public void setExcludeServices(String excludeServices) {
    this.excludeServices = excludeServices;
  }

  public void setSwitchAll(Boolean switchAll) {
    this.switchAll = switchAll;
  }

  public void setSwitchPopup(Boolean switchPopup) {
    this.switchPopup = switchPopup;
  }

  public void setSwitchTimeline(Boolean switchTimeline) {
    this.switchTimeline = switchTimeline;
  }

  public void setSearchType(Integer searchType) {
    this.searchType = searchType;
  }

  public void setUpdateMeta(Boolean updateMeta) {
    this.updateMeta = updateMeta;
  }

  public Integer getFreeShipping() {
    return freeShipping;
  }

  public String getItemStatuses() {
    return itemStatuses;
  }

  public void setVer(String ver) {
    this.ver = ver;
  }

  public void setWatchId(String watchId) {
    this.watchId = watchId;
  }

  public String getKwes() {
    return kwes;
  }

  public String getKws() {
    return kws;
  }

  public String getName() {
    return name;
  }

  public String getNickname() {
    return nickname;
  }

  public String getNicknameExs() {
    return nicknameExs;
  }

  public Integer getPmax() {
    return pmax;
  }

  public Integer getPmin() {
    return pmin;
  }

  public Long getSeq() {
    return seq;
  }

  public String getExcludeServices() {
    return excludeServices;
  }

  public Boolean getSwitchAll() {
    return switchAll;
  }

  public Boolean getSwitchPopup() {
    return switchPopup;
  }

  public Boolean getSwitchTimeline() {
    return switchTimeline;
  }

  public Boolean getUpdateMeta() {
    return updateMeta;
  }

  public void setFreeShipping(Integer freeShipping) {
    this.freeShipping = freeShipping;
  }

  public void setItemStatuses(String itemStatuses) {
    this.itemStatuses = itemStatuses;
  }

  public void setKwes(String kwes) {
    this.kwes = kwes;
  }

  public void setKws(String kws) {
    this.kws = kws;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setNicknameExs(String nicknameExs) {
    this.nicknameExs = nicknameExs;
  }

  public void setPmax(Integer pmax) {
    this.pmax = pmax;
  }

  public String getVer() {
    return ver;
  }

  public String getWatchId() {
    return watchId;
  }

}
