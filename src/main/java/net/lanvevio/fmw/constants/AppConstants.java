package net.lanvevio.fmw.constants;

/**
 * 定数クラス<br/>
 *
 */
public class AppConstants {
  /**
   * The service codes of a linked account, as the sign-in request and the account list carry them.
   */
  public static final Integer TOKEN_SERVICE_GOOGLE = 1;
  public static final Integer TOKEN_SERVICE_FACEBOOK = 2;
  public static final Integer TOKEN_SERVICE_APPLE = 3;
  /**
   * The apiVersion header.
   */
  public static final Integer API_VERSION = 4;
  /**
   * The item condition codes of a search (itemStatuses), in the order of the form's checkboxes.
   */
  public static final Integer ITEM_CONDITION_NEW = 1;

  /**
   * Keep the same length and order as FEEDBACK_TYPE_KEYS, because both arrays are read by the same
   * code minus one.
   */
  public static final String[] FEEDBACK_TYPE_LABELS_JA = {"ご意見・ご感想", "ご要望", "バグ報告", "その他"};

  public static final String[] FEEDBACK_TYPE_KEYS = {"opinion", "request", "bug", "other"};
  public static final Integer ITEM_CONDITION_LIKE_NEW = 2;
  public static final Integer ITEM_CONDITION_NO_VISIBLE_DAMAGE = 3;
  public static final Integer ITEM_CONDITION_SLIGHT_DAMAGE = 4;
  public static final Integer ITEM_CONDITION_DAMAGED = 5;
  public static final Integer ITEM_CONDITION_POOR = 6;
  public static final Integer FREE_SHIPPING_ON = 1;
  public static final Long LIST_FROM = 0L;
  public static final Long LIST_COUNT = 2000L;
  public static final Long NO_VALUE_MINUS_ONE = -1L;
  public static final Long TIMELINE_STEP = 10L;
  public static final Long OFFICIAL_SEARCH_LIST_FROM = 0L;
  public static final Long OFFICIAL_SEARCH_LIST_COUNT = 10000L;
  public static final Long LIKE_LIST_FROM = 0L;
  public static final Long LIKE_LIST_COUNT = 2000L;

}
