/*
 * Holds one like record as a Serializable bean with a fixed serialVersionUID. Some fields are only
 * partly reachable. uid has neither a getter nor a setter, so in objects built through these
 * methods it stays null. likeId and created can be set but are seen only through toString.
 */
package net.lanvevio.fmw.dto;

import java.io.Serializable;

/**
 * いいねDTO<br/>
 *
 */
public class LikeDto implements Serializable {
  /**
   * Keeping this at 1L lets stored forms still load after field changes that Java serialization
   * tolerates; changing it makes earlier serialized forms fail to load.
   */
  private static final long serialVersionUID = 1L;

  private String likeId;
  private String uid;
  private String service;
  private String itemid;
  private Long created;
  private String title;
  private String imgUrl;
  private Integer price;
  private Integer salesStatus;


  public String getImgUrl() {
    return this.imgUrl;
  }


  public String getItemid() {
    return this.itemid;
  }


  public Integer getPrice() {
    return this.price;
  }


  public Integer getSalesStatus() {
    return this.salesStatus;
  }


  public String getService() {
    return this.service;
  }


  public String getTitle() {
    return this.title;
  }


  public void setCreated(final Long created) {
    this.created = created;
  }


  public void setImgUrl(final String imgUrl) {
    this.imgUrl = imgUrl;
  }


  public void setItemid(final String itemid) {
    this.itemid = itemid;
  }


  public void setLikeId(final String likeId) {
    this.likeId = likeId;
  }


  public void setPrice(final Integer price) {
    this.price = price;
  }


  public void setSalesStatus(final Integer salesStatus) {
    this.salesStatus = salesStatus;
  }


  public void setService(final String service) {
    this.service = service;
  }


  public void setTitle(final String title) {
    this.title = title;
  }


  @Override
  public String toString() {
    // Prints every field, including the three without getters, under the lower-case label likeid;
    // a fresh object starts as "LikeDto{likeid=null, uid=null, service=null, ...".
    return "LikeDto{" + "likeid=" + this.likeId + ", uid=" + this.uid + ", service=" + this.service + ", itemid=" + this.itemid + ", created=" + this.created
      + ", title=" + this.title + ", imgUrl=" + this.imgUrl + ", price=" + this.price + ", salesStatus=" + this.salesStatus
      + '}';
  }
}
