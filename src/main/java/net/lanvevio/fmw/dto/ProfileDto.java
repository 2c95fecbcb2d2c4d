/*
 * Carries five free-text strings, a message, an app version, a type, a system name and an OS
 * version, as a bean that is serializable through BaseDto. Each field has a plain getter and
 * setter that store the value as given, with no trimming, defaults or checks, so a field never set
 * reads as null.
 */
package net.lanvevio.fmw.dto;

public class ProfileDto extends BaseDto {
    /**
     * Any length of text is kept as passed; no limit is applied here.
     */
    private String message;
    private String appVersion;
    private String type;
    private String systemName;
    private String osVersion;
    
    public String getAppVersion() {
        return appVersion;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getOsVersion() {
        return osVersion;
    }
    
    public String getSystemName() {
        return systemName;
    }

    /**
     * type has both a getter and a setter. Nothing here checks its format or whether it is
     * empty.
     */
    public String getType() { return type; }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setType(String type) { this.type = type; }

}
