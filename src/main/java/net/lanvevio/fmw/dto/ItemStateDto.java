package net.lanvevio.fmw.dto;

/**
 * settings and itemDetail are held by reference, not copied. Serializing this object serializes
 * them too.
 */
public class ItemStateDto extends BaseDto {

    private Long id;
    private UserSettingsDto settings;
    private ItemDetailDto itemDetail;
    /**
     * timestamp has a setter but no getter in this class.
     */
    private Long timestamp;
    private boolean loaded;
    private boolean favorite;
    /**
     * loaded, favorite and dirty are primitives, so they start as false. The explicit false
     * matches that default.
     */
    private boolean dirty = false;

    public ItemDetailDto getItemDetail() {
        return itemDetail;
    }

    public UserSettingsDto getSettings() {
        return settings;
    }

    public Long getId() {
        return id;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setItemDetail(ItemDetailDto itemDetail) {
        this.itemDetail = itemDetail;
    }
    public void setSettings(UserSettingsDto settings) {
        this.settings = settings;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
