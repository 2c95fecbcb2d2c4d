/*
 * Turns one item JSON object into an ItemDetailDto. Required keys (iid, service, itemid, modified,
 * name, price, images, nickname, postageType) are read with throwing getters, and optional keys
 * are read only when present. Any JSONException, from a missing required key or a value of the
 * wrong type, prints the trace and returns null instead of a partial item. The comma-separated
 * images string becomes a mutable list, which is rewritten per service before its first entry is
 * chosen as the thumbnail.
 */
package net.lanvevio.fmw.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanvevio.fmw.dto.ItemDetailDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 形式のアイテムをパースする
 * 
 */
public class ItemParser {

    /**
     * Each call returns a new DTO, and the input object is only read.
     */
    public static ItemDetailDto parseItem(JSONObject json) {

        ItemDetailDto item = new ItemDetailDto();

        try {
            item.setIid(json.getString("iid"));
            item.setService(json.getString("service"));
            item.setItemid(json.getString("itemid"));
            item.setModified(json.getInt("modified"));
            item.setName(json.getString("name"));
            item.setPrice(json.getInt("price"));
            // The raw description is set first. For two service values it is then replaced by a
            // copy in which each literal backslash-n pair becomes a real newline, so text holding
            // a\nb with a literal backslash ends up on two lines. Other services keep the raw
            // text.
            if (json.has("description")) {
                item.setDescription(json.getString("description"));

                if ("fril".equals(json.getString("service"))) {
                    String aryTmp = json.getString("description").replace("\\n", "\n");
                    item.setDescription(aryTmp);
                } else if ("rakuma".equals(json.getString("service"))) {
                    String aryTmp = json.getString("description").replace("\\n", "\n");
                    item.setDescription(aryTmp);
                }
            }

            if (json.has("categoryName1")) {
                item.setCategoryName1(json.getString("categoryName1"));
            }
            if (json.has("categoryName2")) {
                item.setCategoryName2(json.getString("categoryName2"));
            }
            if (json.has("categoryName3")) {
                item.setCategoryName3(json.getString("categoryName3"));
            }
            // Both presence and non-emptiness are checked because an empty string would split into
            // one empty tag. Splitting "a,b" gives the fixed-size list [a, b].
            if (json.has("tags") && org.apache.commons.lang3.StringUtils.isNotEmpty(json.getString("tags"))) {
                item.setTags(Arrays.asList(json.getString("tags").split(",")));
            }
            if (json.has("brandName")) {
                item.setBrandName(json.getString("brandName"));
            }
            if (json.has("sizeName")) {
                item.setSizeName(json.getString("sizeName"));
            }
            if (json.has("conditionType")) {
                item.setConditionType(json.getInt("conditionType"));
            }
            if (json.has("linkType")) {
                item.setLinkType(json.getInt("linkType"));
            }
            if (json.has("link")) {
                item.setLink(json.getString("link"));
            }

            // Arrays.asList is fixed-size, so the entries are copied into an ArrayList, which the
            // per-service step below needs to append URLs. An empty images string still yields one
            // empty entry.
            List<String> imageUrls = Arrays.asList(json.getString("images").split(","));
            List<String> list = new ArrayList<String>();
            if(null != imageUrls) {
            	for(String imageUrl: imageUrls) {
            		list.add(imageUrl);
            	}
            }
            // For this service each entry gets a fixed base URL prepended in place, so an entry
            // x.jpg becomes that base followed by x.jpg.
            if("rakuma".equals(item.getService())) {
            	for(int index = 0; index < list.size(); index++) {
            		list.set(index, "http://rakuma.r10s.jp/d/strg/ctrl/25/" + list.get(index));
            	}
            } else if("mercari".equals(item.getService())) {
            	// 1枚目の URL から /thumb/ を除き、
            	// _1. を _2. ～ _4. に置き換えた URL を追加する
            	String url = list.get(0);
            	url = url.replace("/thumb/", "/");
            	if(null != url) {
	            	for(int pno = 1; pno < 4; pno++) {
	            		// pno runs from 1 to 3, which adds three URLs. A first entry ending in
	            		// /thumb/a_1.jpg gives a_2.jpg, a_3.jpg and a_4.jpg under the shortened
	            		// path. A first entry without _1. adds the stripped URL three times.
	            		list.add( url.replace("_1.", "_" + String.valueOf(pno + 1) + ".") );
	            	}
            	}
            }
            item.setImageUrls(list);
            
            // The first image URL becomes the thumbnail URL. A fixed placeholder image is used
            // when the list is empty or, from an empty images string, its one entry is empty.
            if (list.size() > 0 && !list.get(0).isEmpty()) {
                item.setThumbnailUrl(list.get(0));
            } else {
                item.setThumbnailUrl("https://assets.example/img/noimage300g.png");
            }

            // The seller name comes from the required nickname key. If that key is missing,
            // everything parsed so far is discarded through the catch below.
            item.setSellerName(json.getString("nickname"));

            item.setPostageType(json.getInt("postageType"));
        } catch (JSONException e) {
            e.printStackTrace();
            // TimelineParser stores this null as it is, so a timeline entry can carry no item
            // detail.
            return null;
        }

        return item;
    }
}
