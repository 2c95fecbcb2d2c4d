/*
 * Holds the details of one item as a plain bean that is serializable through BaseDto. Values are
 * stored and handed back as given, with no checks, defaults or copies. The image URL and tag lists
 * returned by the getters are therefore the same list objects that were set, and any field never
 * set reads as null.
 */
package net.lanvevio.fmw.dto;

import java.util.List;

/**
 * 商品詳細DTO<br/>
 *
 */
public class ItemDetailDto extends BaseDto {

  private String brandName;
  private String categoryName1;
  private String categoryName2;
  private String categoryName3;
  /**
   * conditionType, postageType, price and linkType are boxed and may be null. Check them before
   * unboxing to int.
   */
  private Integer conditionType;
  private String description;
  /**
   * imageUrls and tags are null until set. The getters return the stored list itself, so a caller
   * that changes it changes this object too.
   */
  private List<String> imageUrls;
  private String itemid;
  private String link;
  /**
   * modified is an Integer rather than a Long, so it holds values only up to 2147483647.
   */
  private Integer modified;
   private String name;
   private String sellerName;
   private Integer postageType;
   /**
    * iid has a setter but no getter in this class.
    */
   private Integer price;
   private String service;
   private String sizeName;
   private List<String> tags;
   private String thumbnailUrl;
   private String iid;
   private Integer linkType;

   /**
    * thumbnailUrl is a field of its own and is not derived from imageUrls.
    */
   public String getThumbnailUrl() {
      return thumbnailUrl;
   }

    public Integer getLinkType() {
        return linkType;
    }


  public String getBrandName() {
    return brandName;
  }


  public String getCategoryName1() {
    return categoryName1;
  }


  public String getCategoryName2() {
    return categoryName2;
  }


  public String getCategoryName3() {
    return categoryName3;
  }


  public Integer getConditionType() {
    return conditionType;
  }


  public String getDescription() {
    return description;
  }


  public List<String> getImageUrls() {
    return imageUrls;
  }


  public String getItemid() {
    return itemid;
  }


  public String getLink() {
    return link;
  }


  public Integer getModified() {
    return modified;
  }


  public String getName() {
    return name;
  }


  public String getSellerName() {
    return sellerName;
  }


  public Integer getPostageType() {
    return postageType;
  }


  public String getService() {
    return service;
  }


  public String getSizeName() {
    return sizeName;
  }


  public List<String> getTags() {
    return tags;
  }


  public void setBrandName(final String brandName) {
    this.brandName = brandName;
  }


  public void setCategoryName1(final String categoryName1) {
    this.categoryName1 = categoryName1;
  }


  public void setCategoryName2(final String categoryName2) {
    this.categoryName2 = categoryName2;
  }


  public void setCategoryName3(final String categoryName3) {
    this.categoryName3 = categoryName3;
  }


  public void setConditionType(final Integer conditionType) {
    this.conditionType = conditionType;
  }


  public void setDescription(final String description) {
    this.description = description;
  }


  public void setImageUrls(final List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }


  public void setItemid(final String itemid) {
    this.itemid = itemid;
  }


  public void setLink(final String link) {
    this.link = link;
  }


  public void setModified(final Integer modified) {
    this.modified = modified;
  }


  public void setName(final String name) {
    this.name = name;
  }


  public void setSellerName(final String sellerName) {
    this.sellerName = sellerName;
  }


  public void setPostageType(final Integer postageType) {
    this.postageType = postageType;
  }


  /**
   * Because price is an Integer object, comparing two prices with == compares identity outside the
   * small cached range; use equals, or unbox after a null check.
   */
  public Integer getPrice() {
    return price;
  }

  public void setPrice(final Integer price) {
    this.price = price;
  }


  public void setService(final String service) {
    this.service = service;
  }


  public void setSizeName(final String sizeName) {
    this.sizeName = sizeName;
  }


  public void setTags(final List<String> tags) {
    this.tags = tags;
  }
  /**
   * linkType is only stored; nothing in this class derives the link or any other field from it.
   */
  public void setLinkType(final Integer linkType) {
    this.linkType = linkType;
  }

  public void setThumbnailUrl(final String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  /**
   * Setting iid never touches itemid; the two are independent fields.
   */
  public void setIid(final String iid) {
    this.iid = iid;
  }
}
