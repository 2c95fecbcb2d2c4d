/*
 * Holds one item as a Serializable bean with a fixed serialVersionUID. The fields cover
 * identifiers, seller nickname, price, sold-out and free-shipping flags, images, counts, URL,
 * description and attributes, plus created and updated numbers. Seven fields have setters only:
 * iid, itemid, itemUrl, brand, size, created and updated. Outside this class those seven show up
 * only in toString. Values are stored as given, with no checks.
 */
package net.lanvevio.fmw.dto;

import java.io.Serializable;
import java.util.List;

public class OfficialItemDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private String iid;
  private String itemid;
  private String sv;
  private String title;
  private String nickname;
  private Integer price;
  /**
   * soldout and freeShipping are Boolean objects with three states. null means never set, and
   * unboxing a null to boolean throws NullPointerException, so test for null first.
   */
  private Boolean soldout;
  private Boolean freeShipping;
  private List<String> imgUrlList;
  private Integer likeCount;
  private Integer commentCount;
  private String itemUrl;
  private String description;
  private String brand;
  private String size;
  private String quality;
  /**
   * created and updated are Integer, so they hold values only up to 2147483647.
   */
  private Integer created;
  private Integer updated;

  public Integer getCommentCount() {
    return this.commentCount;
  }

  public String getDescription() {
    return this.description;
  }

  public Boolean getFreeShipping() {
    return this.freeShipping;
  }

  /**
   * Returns the stored list itself, not a copy, so changes a caller makes are seen by this object.
   */
  public List<String> getImgUrlList() {
    return this.imgUrlList;
  }

  public Integer getLikeCount() {
    return this.likeCount;
  }

  public String getNickname() {
    return this.nickname;
  }

  public Integer getPrice() {
    return this.price;
  }

  public String getQuality() {
    return this.quality;
  }

  public Boolean getSoldout() {
    return this.soldout;
  }

  public String getSv() {
    return this.sv;
  }

  public String getTitle() {
    return this.title;
  }

  public void setBrand(final String brand) {
    this.brand = brand;
  }

  public void setCommentCount(final Integer commentCount) {
    this.commentCount = commentCount;
  }

  public void setCreated(final Integer created) {
    this.created = created;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setFreeShipping(final Boolean freeShipping) {
    this.freeShipping = freeShipping;
  }

  public void setIid(final String iid) {
    this.iid = iid;
  }

  public void setImgUrlList(final List<String> imgUrlList) {
    this.imgUrlList = imgUrlList;
  }

  public void setItemUrl(final String itemUrl) {
    this.itemUrl = itemUrl;
  }

  @Override
  public String toString() {
    // The printed label is OfficialItemResultItemDto. The output includes every field, including
    // the setter-only ones, and prints null for anything never set.
    return "OfficialItemResultItemDto{" + "iid=" + this.iid + ", itemid=" + this.itemid + ", sv=" + this.sv + ", title="
        + this.title + ", nickname=" + this.nickname + ", price=" + this.price + ", soldout=" + this.soldout
        + ", freeShipping=" + this.freeShipping + ", imgUrlList=" + this.imgUrlList + ", likeCount=" + this.likeCount
        + ", commentCount=" + this.commentCount + ", itemUrl=" + this.itemUrl + ", description=" + this.description
        + ", brand=" + this.brand + ", size=" + this.size + ", quality=" + this.quality + ", created=" + this.created
        + ", updated=" + this.updated + '}';
  }

  public void setItemid(final String itemid) {
    this.itemid = itemid;
  }

  public void setLikeCount(final Integer likeCount) {
    this.likeCount = likeCount;
  }

  public void setNickname(final String nickname) {
    this.nickname = nickname;
  }

  public void setPrice(final Integer price) {
    this.price = price;
  }

  public void setQuality(final String quality) {
    this.quality = quality;
  }

  public void setSize(final String size) {
    this.size = size;
  }

  public void setSoldout(final Boolean soldout) {
    this.soldout = soldout;
  }

  public void setSv(final String sv) {
    this.sv = sv;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setUpdated(final Integer updated) {
    this.updated = updated;
  }
}
