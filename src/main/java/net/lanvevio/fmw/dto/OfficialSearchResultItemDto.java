package net.lanvevio.fmw.dto;

import java.io.Serializable;

/**
 * 定型検索一覧DTO<br/>
 *
 */
public class OfficialSearchResultItemDto implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized results loadable after compatible field changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * freeShipping and likeCount have setters but no getters, so they are only seen through
   * toString.
   */
  private String iid;
  private String itemid;
  private String sv;
  private String title;
  /**
   * SearchResultAdapter passes this same instance to onItemClick, so changes the listener makes
   * show in the bound list.
   */
  private String itemUrl;
  /**
   * price and soldout are boxed and may be null. Check them before unboxing.
   */
  private Integer price;
  private Boolean soldout;
  private Boolean freeShipping;
  /**
   * This holds a single image URL, unlike the URL list in OfficialItemDto.
   */
  private String imgUrl;
  private Integer likeCount;


  public String getIid() {
    return iid;
  }


  /**
   * imgUrlの値を返します。<br/>
   *
   * @return imgUrl
   */
  public String getImgUrl() {
    return imgUrl;
  }


  /**
   * itemUrlの値を返します。<br/>
   *
   * @return itemUrl
   */
  public String getItemUrl() {
    return itemUrl;
  }


  /**
   * itemidの値を返します。<br/>
   *
   * @return itemid
   */
  public String getItemid() {
    return itemid;
  }


  /**
   * priceの値を返します。<br/>
   *
   * @return price
   */
  public Integer getPrice() {
    return price;
  }


  /**
   * soldoutの値を返します。<br/>
   *
   * @return soldout
   */
  public Boolean getSoldout() {
    return soldout;
  }


  /**
   * svの値を返します。<br/>
   *
   * @return sv
   */
  public String getSv() {
    return sv;
  }


  /**
   * titleの値を返します。<br/>
   *
   * @return title
   */
  public String getTitle() {
    return title;
  }


  /**
   * freeShippingを設定します。<br/>
   *
   * @param freeShipping freeShipping
   */
  public void setFreeShipping(final Boolean freeShipping) {
    this.freeShipping = freeShipping;
  }


  /**
   * @param iid セットする iid
   */
  public void setIid(final String iid) {
    this.iid = iid;
  }


  /**
   * imgUrlを設定します。<br/>
   *
   * @param imgUrl imgUrl
   */
  public void setImgUrl(final String imgUrl) {
    this.imgUrl = imgUrl;
  }


  /**
   * itemUrlを設定します。<br/>
   *
   * @param itemUrl itemUrl
   */
  public void setItemUrl(final String itemUrl) {
    this.itemUrl = itemUrl;
  }


  /**
   * itemidを設定します。<br/>
   *
   * @param itemid itemid
   */
  public void setItemid(final String itemid) {
    this.itemid = itemid;
  }


  /**
   * likeCountを設定します。<br/>
   *
   * @param likeCount likeCount
   */
  public void setLikeCount(final Integer likeCount) {
    this.likeCount = likeCount;
  }


  /**
   * priceを設定します。<br/>
   *
   * @param price price
   */
  public void setPrice(final Integer price) {
    this.price = price;
  }


  /**
   * soldoutを設定します。<br/>
   *
   * @param soldout soldout
   */
  public void setSoldout(final Boolean soldout) {
    this.soldout = soldout;
  }


  /**
   * svを設定します。<br/>
   *
   * @param sv sv
   */
  public void setSv(final String sv) {
    this.sv = sv;
  }


  /**
   * titleを設定します。<br/>
   *
   * @param title title
   */
  public void setTitle(final String title) {
    this.title = title;
  }


  @Override
  public String toString() {
    // All ten fields are printed, so this output shows values that have no getter.
    return "OfficialSearchResultItemDto{" + "iid=" + this.iid + ", itemid=" + this.itemid + ", sv="
        + this.sv + ", title=" + this.title + ", price=" + this.price + ", soldout=" + this.soldout
        + ", freeShipping=" + this.freeShipping + ", imgUrl=" + this.imgUrl + ", likeCount=" + this.likeCount
        + ", itemUrl=" + this.itemUrl + '}';
  }
}
