package net.lanvevio.fmw.dto;

/**
 * Only brand and query can be read back. sortOrder is 0 and the Long timestamps are null until set.
 */
public class SearchConditionDto {
    private String query;
    private int sortOrder;
    private String brand;
    private String seller;
    private String category;
    private String shippingType;
    private String keywords;
    private Long createdAt;
    private Long updatedAt;

    public String getBrand() { return brand; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    
    public void setBrand(String brand) { this.brand = brand; }

    public void setSeller(String seller) { this.seller = seller; }
    
    public void setCategory(String category) { this.category = category; }

    public void setShippingType(String shippingType) { this.shippingType = shippingType; }

    public void setKeywords(String keywords) { this.keywords = keywords; }

    public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

    public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
