package net.lanvevio.fmw.constants;

/**
 * 定数クラス<br/>
 *
 */
public class AppConstants {
  /**
   * Codes 1 to 4 follow the order of FEEDBACK_TYPE_LABELS_JA and FEEDBACK_TYPE_KEYS, so code n is
   * index n-1. For example, 3 maps to "bug".
   */
  public static final Integer FEEDBACK_TYPE_OPINION = 1;
  public static final Integer FEEDBACK_TYPE_REQUEST = 2;
  public static final Integer FEEDBACK_TYPE_BUG = 3;
  public static final Integer FEEDBACK_TYPE_OTHER = 4;
  public static final Integer DEFAULT_FEEDBACK_TYPE = FEEDBACK_TYPE_OPINION;

  /**
   * Keep the same length and order as FEEDBACK_TYPE_KEYS, because both arrays are read by the same
   * code minus one.
   */
  public static final String[] FEEDBACK_TYPE_LABELS_JA = {"ご意見・ご感想", "ご要望", "バグ報告", "その他"};

  public static final String[] FEEDBACK_TYPE_KEYS = {"opinion", "request", "bug", "other"};
  /**
   * These aliases hold the same boxed values, so comparing them with equals matches the originals.
   */
  public static final Integer REQUEST_TYPE_ALIAS = FEEDBACK_TYPE_REQUEST;
  public static final Integer BUG_TYPE_ALIAS = FEEDBACK_TYPE_BUG;
  public static final Integer OTHER_TYPE_ALIAS = FEEDBACK_TYPE_OTHER;
  public static final Integer FEEDBACK_TYPE_FIVE = Integer.valueOf(5);
  public static final Integer FEEDBACK_TYPE_SIX = Integer.valueOf(6);
  public static final Integer INITIAL_FEEDBACK_TYPE = DEFAULT_FEEDBACK_TYPE;
  public static final Long ZERO_DELAY = 0L;
  public static final Long DELAY_2000_MS = 2000L;
  public static final Long NO_VALUE_MINUS_ONE = -1L;
  public static final Long TEN_UNITS = 10L;
  public static final Long ZERO_DELAY_ALIAS = ZERO_DELAY;
  public static final Long LONG_DELAY_10000_MS = 10000L;
  public static final Long ZERO_DELAY_ALIAS_TWO = ZERO_DELAY_ALIAS;
  public static final Long LONG_DELAY_ALIAS = LONG_DELAY_10000_MS;
  /**
   * The apiVersion header; the other loaders send the same value through FEEDBACK_TYPE_OTHER.
   */
  public static final Integer API_VERSION = 4;
  public static final Integer X_API_VERSION_VALUE = API_VERSION;
  public static final Long LIKE_LIST_FROM = 0L;
  public static final Long LIKE_LIST_COUNT = 2000L;

}
