/*
 * Shows a list of search result items in a RecyclerView, one inflated row per item, and passes
 * taps to one listener set from outside. The list given to the constructor is kept by reference
 * and read again on every count, bind and click. The click handler reads the listener field at tap
 * time, so setOnItemClickListener has to be called before the first tap.
 */
package net.lanvevio.fmw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;

/**
 * 検索結果一覧のアダプターです。<br/>
 *
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<OfficialSearchResultItemDto> items;

  private OnItemClickListener listener;


  /**
   * コンストラクタ<br/>
   *
   * @param items 検索結果一覧
   */
  public SearchResultAdapter(final List<OfficialSearchResultItemDto> items) {
    this.items = items;
  }


  @Override
  public int getItemCount() {
    // A null list counts as zero rows, so the view shows nothing instead of failing on size().
    return (this.items == null) ? 0 : this.items.size();
  }


  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // The cast relies on onCreateViewHolder returning the holder built by ItemViewHolder.fromView
    // for every view type.
    final ItemViewHolder itemHolder = (ItemViewHolder) holder;
    itemHolder.bind(this.items.get(position));

    // アイテムクリックリスナー
    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The item is looked up again by the holder's current adapter position at click time, not
        // by the position it was bound at, so a row that has moved since binding reports its
        // present item.
        SearchResultAdapter.this.listener.onItemClick(view, SearchResultAdapter.this.items.get(itemHolder.getAdapterPosition()));
      }
    });
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // ビューの作成
    final View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.recycler_item_search_result, parent, false);
    // viewType is ignored, so every row uses the same layout; inflating with attachToRoot false
    // leaves attaching the view to RecyclerView.
    return ItemViewHolder.fromView(view);
  }


  /**
   * アイテムリスナーをセットします。<br/>
   *
   * @param listener リスナー
   */
  public void setOnItemClickListener(final OnItemClickListener listener) {
    this.listener = listener;
  }


  /**
   * アイテムクリックリスナー<br/>
   */
  public interface OnItemClickListener {

    /**
     * アイテムをクリックした時の処理<br/>
     *
     * @param view クリックされたビュー
     * @param item クリックされたアイテム
     */
    void onItemClick(View view, OfficialSearchResultItemDto item);

  }

}
