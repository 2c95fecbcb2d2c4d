/*
 * Fills a UserSettingsDto from one watch JSON object. Any JSONException, from a missing ver or seq
 * or from an optional key whose value has the wrong type, prints the trace and returns null
 * instead of a partly filled DTO. Absent optional keys leave the DTO's defaults untouched.
 */
package net.lanvevio.fmw.service;

import net.lanvevio.fmw.dto.UserSettingsDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 形式のウォッチ（検索条件）をパースする。
 * ver, seq は必須で、その他の項目は存在する場合のみ設定する。
 */
public class WatchParser {
	public static UserSettingsDto parseWatch(JSONObject json) {
        UserSettingsDto settingsDto = new UserSettingsDto();

        try {
        	settingsDto.setVer(json.getString("ver"));
        	// getLong also accepts a numeric string such as "42", and anything else throws.
        	settingsDto.setSeq(json.getLong("seq"));
        	
        	
            if (json.has("name"))        settingsDto.setName(json.getString("name"));
            if (json.has("watchid"))        settingsDto.setWatchId(json.getString("watchid"));
            if (json.has("switchAll"))   settingsDto.setSwitchAll(json.getBoolean("switchAll"));
            if (json.has("switchTimeline"))   settingsDto.setSwitchTimeline(json.getBoolean("switchTimeline"));
            if (json.has("switchPopup")) settingsDto.setSwitchPopup(json.getBoolean("switchPopup"));
            if (json.has("kws"))    settingsDto.setKws(json.getString("kws"));
            if (json.has("kwes"))     settingsDto.setKwes(json.getString("kwes"));
            if (json.has("nickname"))   settingsDto.setNickname(json.getString("nickname"));
            if (json.has("nicknameExs"))    settingsDto.setNicknameExs(json.getString("nicknameExs"));
            if (json.has("pmin"))     settingsDto.setPmin(json.getInt("pmin"));
            if (json.has("pmax"))      settingsDto.setPmax(json.getInt("pmax"));
            // Several JSON keys differ from the setter names they fill, so sve fills the excluded
            // services.
            if (json.has("sve"))         settingsDto.setExcludeServices(json.getString("sve"));
            if (json.has("itemStatuses"))       settingsDto.setItemStatuses(json.getString("itemStatuses"));
            // freeShipping is read as an int here, while the search-result parser reads a key of
            // the same name as a boolean. A JSON boolean in this field throws and discards the
            // whole watch.
            if (json.has("freeShipping")) settingsDto.setFreeShipping(json.getInt("freeShipping"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return settingsDto;
	}
}
