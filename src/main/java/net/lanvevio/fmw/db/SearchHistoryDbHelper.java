/*
 * Keeps past search conditions in a local SQLite table and reads them back as OfficialSearchDto
 * objects. saveHistory inserts one row per call without looking for an equal earlier row.
 * loadHistory reads every row and returns them in reverse of the order the cursor gave.
 * deleteHistory removes one row by the id that loadHistory put into each DTO. Any change of schema
 * version, up or down, drops the table and with it all saved history.
 */
package net.lanvevio.fmw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanvevio.fmw.dto.OfficialSearchDto;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {

  /**
   * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
   * and both of them wipe every existing row.
   */
  private static final int DATABASE_VERSION = 3;
  private static final String DATABASE_NAME = "SearchHistory.db";

  /**
   * The name appears in every statement, and onCreate only runs for a new database file, so
   * changing it without raising DATABASE_VERSION leaves existing databases without a table of the
   * new name.
   */
  private static final String TABLE_NAME = "searchHisotry";

  private static final String COLUMN_ID = "_id";

  private static final String COLUMN_SV = "sv";
  private static final String COLUMN_KWS = "kws";
  private static final String COLUMN_KWES = "kwes";
  private static final String COLUMN_PMIN = "pmin";
  private static final String COLUMN_PMAX = "pmax";
  private static final String COLUMN_FREESHIPPING = "freeShipping";
  private static final String COLUMN_ITEMSTATUSES = "itemStatuses";
  private static final String COLUMN_SALESSTATUS = "salesStatus";

  /**
   * constructor<br/>
   *
   * @param context context
   */
  public SearchHistoryDbHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    Log.i("SearchHistoryOpenHelper", "onCreate");

    final StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
    // INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert that leaves it out, as
    // saveHistory does, gets a fresh id assigned.
    sb.append(COLUMN_ID).append(" INTEGER PRIMARY KEY,");
    sb.append(COLUMN_SV).append(" TEXT,");
    sb.append(COLUMN_KWS).append(" TEXT,");
    sb.append(COLUMN_KWES).append(" TEXT,");
    sb.append(COLUMN_PMIN).append(" INTEGER,");
    sb.append(COLUMN_PMAX).append(" INTEGER,");
    sb.append(COLUMN_FREESHIPPING).append(" INTEGER,");
    sb.append(COLUMN_ITEMSTATUSES).append(" TEXT,");
    sb.append(COLUMN_SALESSTATUS).append(" INTEGER");
    sb.append(")");

    db.execSQL(sb.toString());
  }

  @Override
  public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Log.i("SearchHistoryOpenHelper", "onDowngrade");

    // Delegating means a downgrade also drops and recreates the table instead of the default
    // behaviour of throwing.
    onUpgrade(db, oldVersion, newVersion); // onUpgradeで処理
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Log.i("SearchHistoryOpenHelper", "onUpgrade");

    // テーブルを作り直す
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    // No rows are copied across before the drop, so each version change leaves an empty history.
    onCreate(db);
  }

  /**
   * 履歴を削除します。<br/>
   *
   * @param id 履歴ID
   */
  public void deleteHistory(final Integer id) {
    final SQLiteDatabase db = this.getReadableDatabase();
    // _id is the primary key, so this deletes at most one row. An id with no row deletes nothing,
    // and a null id becomes the text "_id=null", which matches no row.
    db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
  }

  /**
   * 履歴一覧を取得します。<br/>
   *
   * @return 履歴一覧
   */
  public List<OfficialSearchDto> loadHistory() {
    final List<OfficialSearchDto> returnList = new ArrayList<>();
    final SQLiteDatabase db = this.getReadableDatabase();
    final String[] columns = { //
      COLUMN_ID, //
      COLUMN_KWS, //
      COLUMN_KWES, //
      COLUMN_SV, //
      COLUMN_PMIN, //
      COLUMN_PMAX, //
      COLUMN_FREESHIPPING, //
      COLUMN_ITEMSTATUSES, //
      COLUMN_SALESSTATUS};

    // There is no selection and no ORDER BY, so every row is read in whatever order SQLite returns
    // them.
    final Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
    // On an empty table getCount is zero, so the loop below is skipped and an empty list is
    // returned.
    cursor.moveToFirst();

    // The loop bound is the row count fixed by the query. Each pass builds one DTO from the
    // current row, and the moveToNext at the end of the body advances.
    for (int i = 0; i < cursor.getCount(); i++) {

      final OfficialSearchDto officialSearchDto = new OfficialSearchDto();

      // ID
      officialSearchDto.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));

      // フリーワード
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_KWS))) {
        officialSearchDto.setKws(null);
      } else {
        officialSearchDto.setKws(cursor.getString(cursor.getColumnIndex(COLUMN_KWS)));
      }

      // 除外ワード
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_KWES))) {
        officialSearchDto.setKwes(null);
      } else {
        officialSearchDto.setKwes(cursor.getString(cursor.getColumnIndex(COLUMN_KWES)));
      }

      // サービス
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_SV))) {
        officialSearchDto.setService(null);
      } else {
        // The sv column fills the DTO's service field; the table and the DTO use different names
        // for it.
        officialSearchDto.setService(cursor.getString(cursor.getColumnIndex(COLUMN_SV)));
      }

      // 価格最小
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_PMIN))) {
        officialSearchDto.setPmin(null);
      } else {
        // This is reached only for a non-NULL pmin. getInt returns a primitive, so checking isNull
        // first is what lets an unset value stay null in the DTO instead of becoming a number; the
        // other numeric columns follow the same pattern.
        officialSearchDto.setPmin(cursor.getInt(cursor.getColumnIndex(COLUMN_PMIN)));
      }

      // 価格最大
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_PMAX))) {
        officialSearchDto.setPmax(null);
      } else {
        officialSearchDto.setPmax(cursor.getInt(cursor.getColumnIndex(COLUMN_PMAX)));
      }

      // 送料無料フラグ
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_FREESHIPPING))) {
        officialSearchDto.setFreeShipping(null);
      } else {
        officialSearchDto.setFreeShipping(cursor.getInt(cursor.getColumnIndex(COLUMN_FREESHIPPING)));
      }

      // 商品コンディション
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_ITEMSTATUSES))) {
        officialSearchDto.setItemStatuses(null);
      } else {
        // itemStatuses comes back as the single string it was saved as, without parsing.
        officialSearchDto.setItemStatuses(cursor.getString(cursor.getColumnIndex(COLUMN_ITEMSTATUSES)));
      }

      // 販売ステータス
      if (cursor.isNull(cursor.getColumnIndex(COLUMN_SALESSTATUS))) {
        officialSearchDto.setSalesStatus(null);
      } else {
        officialSearchDto.setSalesStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_SALESSTATUS)));
      }

      returnList.add(officialSearchDto);

      // Advancing at the end of the body keeps the cursor in step with i; without it every pass
      // would read the first row again.
      cursor.moveToNext();
    }

    // The list already holds copies of every value, so the cursor can be closed before the
    // reverse.
    cursor.close();

    // 新しい順
    Collections.reverse(returnList);
    // Logs the whole list through OfficialSearchDto.toString on every load.
    Log.d("SearchHistoryOpenHelper", returnList.toString());
    return returnList;
  }

  /**
   * 検索履歴を保存します。<br/>
   *
   * @param officialSearchDto 検索条件
   */
  public void saveHistory(final OfficialSearchDto officialSearchDto) {
    final SQLiteDatabase db = this.getReadableDatabase();
    final ContentValues values = new ContentValues();

    // Only these eight columns are written, so other DTO fields such as name, created or page are
    // not kept. A null getter result is written as SQL NULL, which loadHistory maps back to null.
    values.put(COLUMN_KWS, officialSearchDto.getKws());
    values.put(COLUMN_KWES, officialSearchDto.getKwes());
    values.put(COLUMN_SV, officialSearchDto.getService());
    values.put(COLUMN_PMIN, officialSearchDto.getPmin());
    values.put(COLUMN_PMAX, officialSearchDto.getPmax());
    values.put(COLUMN_FREESHIPPING, officialSearchDto.getFreeShipping());
    values.put(COLUMN_ITEMSTATUSES, officialSearchDto.getItemStatuses());
    values.put(COLUMN_SALESSTATUS, officialSearchDto.getSalesStatus());

    // The rowid returned by insert is not used here, so callers only learn the new id through
    // loadHistory.
    db.insert(TABLE_NAME, null, values);
  }

}
