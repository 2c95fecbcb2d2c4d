/*
 * Maps one search-result JSON object onto an OfficialSearchResultItemDto. Required keys are read
 * with throwing getters, and optional keys are set only when present. Any JSONException returns
 * null, so callers get either every required field or nothing.
 */
package net.lanvevio.fmw.service;

import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 形式の検索結果アイテムをパースする
 * 
 * iid, itemid, sv, title, price は必須。
 * soldout, freeShipping, imgUrl, likeCount, itemUrl は無い場合がある（freeShipping が無い場合は false）。
 * 
 */
public class ItemSummaryParser {
    public static OfficialSearchResultItemDto parseItemSummary(JSONObject json) {

        OfficialSearchResultItemDto item = new OfficialSearchResultItemDto();

        try {
            item.setIid(json.getString("iid"));
            item.setItemid(json.getString("itemid"));

            item.setSv(json.getString("sv"));

            item.setTitle(json.getString("title"));
            item.setPrice(json.getInt("price"));
            if (json.has("soldout")) {
            	item.setSoldout(json.getBoolean("soldout"));
            }
            // Unlike soldout, which keeps the DTO's default when absent, freeShipping is always
            // set and becomes false when missing. A present value that is neither a boolean nor
            // the text true or false throws and discards the whole item.
            item.setFreeShipping(json.has("freeShipping") ? json.getBoolean("freeShipping") : false);
            if (json.has("imgUrl")) {
                item.setImgUrl(json.getString("imgUrl"));
            }
            if (json.has("likeCount")) {
                item.setLikeCount(json.getInt("likeCount"));
            }
            if (json.has("itemUrl")) {
                item.setItemUrl(json.getString("itemUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }
}
