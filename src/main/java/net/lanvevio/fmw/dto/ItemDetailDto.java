package net.lanvevio.fmw.dto;

import java.util.List;

/**
 * 商品詳細DTO<br/>
 *
 */
public class ItemDetailDto extends BaseDto {

  /**
   * BaseDto declares no serialVersionUID, so adding or removing a field changes the computed one,
   * and earlier serialized copies then fail to load.
   */
  private String title;
  private String url;
  private String thumbnail;
  private String brand;
  /**
   * likeCount, price, stockCount and commentCount are boxed and may be null. Check them before
   * unboxing to int.
   */
  private Integer likeCount;
  private String shippingFee;
  /**
   * setImageUrls and setTags keep the caller's list itself, so later changes to that list show
   * through this object.
   */
  private List<String> imageUrls;
  private String category;
  private String size;
  private Integer salesStatus;
   private String itemId;
   private String sellerName;
   private Integer price;
   /**
    * createdAt has a setter but no getter in this class. It is a String here, not a Long.
    */
   private Integer stockCount;
   private String color;
   private String description;
   private List<String> tags;
   private String condition;
   private String createdAt;
   private Integer commentCount;

   public String getCondition() {
      return condition;
   }

    public Integer getCommentCount() {
        return commentCount;
    }


  public String getTitle() {
    return title;
  }


  public String getUrl() {
    return url;
  }


  public String getThumbnail() {
    return thumbnail;
  }


  public String getBrand() {
    return brand;
  }


  public Integer getLikeCount() {
    return likeCount;
  }


  public String getShippingFee() {
    return shippingFee;
  }


  public List<String> getImageUrls() {
    return imageUrls;
  }


  public String getCategory() {
    return category;
  }


  public String getSize() {
    return size;
  }


  public Integer getSalesStatus() {
    return salesStatus;
  }


  public String getItemId() {
    return itemId;
  }


  public String getSellerName() {
    return sellerName;
  }


  public Integer getPrice() {
    return price;
  }


  public String getColor() {
    return color;
  }


  public String getDescription() {
    return description;
  }


  public List<String> getTags() {
    return tags;
  }


  public void setTitle(final String title) {
    this.title = title;
  }


  public void setUrl(final String url) {
    this.url = url;
  }


  public void setThumbnail(final String thumbnail) {
    this.thumbnail = thumbnail;
  }


  public void setBrand(final String brand) {
    this.brand = brand;
  }


  public void setLikeCount(final Integer likeCount) {
    this.likeCount = likeCount;
  }


  public void setShippingFee(final String shippingFee) {
    this.shippingFee = shippingFee;
  }


  public void setImageUrls(final List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }


  public void setCategory(final String category) {
    this.category = category;
  }


  public void setSize(final String size) {
    this.size = size;
  }


  public void setSalesStatus(final Integer salesStatus) {
    this.salesStatus = salesStatus;
  }


  public void setItemId(final String itemId) {
    this.itemId = itemId;
  }


  public void setSellerName(final String sellerName) {
    this.sellerName = sellerName;
  }


  public void setPrice(final Integer price) {
    this.price = price;
  }


  public Integer getStockCount() {
    return stockCount;
  }

  public void setStockCount(final Integer stockCount) {
    this.stockCount = stockCount;
  }


  public void setColor(final String color) {
    this.color = color;
  }


  public void setDescription(final String description) {
    this.description = description;
  }


  public void setTags(final List<String> tags) {
    this.tags = tags;
  }
  public void setCommentCount(final Integer commentCount) {
    this.commentCount = commentCount;
  }

  public void setCondition(final String condition) {
    this.condition = condition;
  }

  public void setCreatedAt(final String createdAt) {
    this.createdAt = createdAt;
  }
}
