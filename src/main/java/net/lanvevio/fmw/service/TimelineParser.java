/*
 * Builds an ItemStateDto from one timeline JSON object. seq and created become the id and
 * timestamp, the nested item goes through ItemParser, and the nested query goes through
 * WatchParser. A missing top-level key or nested object returns null for the whole entry. The
 * nested parsers catch their own errors and return null, which is stored as it is, so an entry can
 * hold a null item or null settings.
 */
package net.lanvevio.fmw.service;

import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.ItemStateDto;
import net.lanvevio.fmw.dto.UserSettingsDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 形式のタイムラインをパースする。
 * seq, created と、item（アイテム詳細）、query（ウォッチ）を読み込む。
 * 
 */
public class TimelineParser {
    public static ItemStateDto parseTimeline(JSONObject json) {

    	ItemStateDto timeline = new ItemStateDto();

        try {
        	timeline.setId(json.getLong("seq"));
        	timeline.setTimestamp(json.getLong("created"));
            
        	ItemDetailDto item = ItemParser.parseItem(json.getJSONObject("item"));
            timeline.setItemDetail(item);
            
            UserSettingsDto settings = WatchParser.parseWatch(json.getJSONObject("query"));
            timeline.setSettings(settings);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return timeline;
    }
}
