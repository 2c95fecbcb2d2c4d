package net.lanvevio.fmw.dto;

/**
 * Serializable through BaseDto with no fixed serialVersionUID. Every field is a String that stays
 * null until set.
 */
public class ProfileDto extends BaseDto {
    private String displayName;
    private String bio;
    private String profileId;
    private String website;
    private String location;
    
    public String getBio() {
        return bio;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getLocation() {
        return location;
    }
    
    public String getWebsite() {
        return website;
    }

    /**
     * profileId has both a getter and a setter. Nothing here checks its format or whether it is
     * empty.
     */
    public String getProfileId() { return profileId; }

    public void setBio(String bio) {
        this.bio = bio;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public void setWebsite(String website) {
        this.website = website;
    }

    public void setProfileId(String profileId) { this.profileId = profileId; }

}
