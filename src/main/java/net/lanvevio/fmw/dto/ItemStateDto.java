/*
 * Groups an item's detail with a UserSettingsDto, an id, a timestamp and three boolean flags,
 * adRow, placeholder and removed. The flags are independent of each other, and nothing here stops
 * more than one of them being true at once. The object references are stored as given, with no
 * copies.
 */
package net.lanvevio.fmw.dto;

public class ItemStateDto extends BaseDto {

    private Long id;
    private UserSettingsDto settings;
    private ItemDetailDto itemDetail;
    /**
     * timestamp is written by setTimestamp but has no getter, so no code can read it back through
     * this class.
     */
    private Long timestamp;
    private boolean adRow;
    private boolean placeholder;
    /**
     * adRow, placeholder and removed are primitives, so they start as false. The explicit false
     * matches that default.
     */
    private boolean removed = false;

    public ItemDetailDto getItemDetail() {
        return itemDetail;
    }

    public UserSettingsDto getSettings() {
        return settings;
    }

    public Long getId() {
        return id;
    }

    public boolean isAdRow() {
        return adRow;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setAdRow(boolean adRow) {
        this.adRow = adRow;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setItemDetail(ItemDetailDto itemDetail) {
        this.itemDetail = itemDetail;
    }
    public void setSettings(UserSettingsDto settings) {
        this.settings = settings;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
