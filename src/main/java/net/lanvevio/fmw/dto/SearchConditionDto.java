/*
 * Collects a user id, a service code, an image, an email, a name, a uid, an account id and two
 * Long timestamps, each filled through its own setter. Only two of these can be read back. Apart
 * from those two, the values are just stored.
 */
package net.lanvevio.fmw.dto;

/**
 * Only img and userId can be read back. service is 0 and the Long timestamps are null until set.
 */
public class SearchConditionDto {
    /**
     * This class neither extends BaseDto nor implements Serializable, so unlike the other DTOs it
     * cannot go through Java serialization as it stands.
     */
    private String userId;
    private int service;
    private String img;
    private String email;
    private String name;
    private String uid;
    private String accountId;
    private Long modified;
    private Long created;

    public String getImg() { return img; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    /**
     * setService takes a primitive int, so a caller passing a null Integer fails on unboxing
     * before this runs.
     */
    public void setService(int service) { this.service = service; }
    
    public void setImg(String img) { this.img = img; }

    public void setEmail(String email) { this.email = email; }
    
    public void setName(String name) { this.name = name; }

    public void setUid(String uid) { this.uid = uid; }

    public void setAccountId(String accountId) { this.accountId = accountId; }

    public void setModified(Long modified) { this.modified = modified; }

    public void setCreated(Long created) { this.created = created; }
}
