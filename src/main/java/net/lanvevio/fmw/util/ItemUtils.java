/*
 * Turns a UserSettingsDto search setting into display text, and maps a flea-market service code to
 * a display name or to an app or web link for an item. The query builders build on each other:
 * formatTitle and buildExcludeWords feed buildTitleQuery, which buildItemSummary places before the
 * other conditions, and each step collapses runs of spaces. The remaining helpers format epoch
 * times and yen prices for display.
 */
package net.lanvevio.fmw.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.UserSettingsDto;

import org.apache.commons.lang3.StringUtils;

public class ItemUtils {


    /**
     * Turns the pipe-separated value from getKwes into minus-prefixed terms. For example "a|b"
     * becomes "-a -b", and a null or empty value gives "".
     */
    public static String buildExcludeWords(UserSettingsDto userSettingsDto) {
        List<String> query = new ArrayList<String>();
        if (StringUtils.isNotEmpty(userSettingsDto.getKwes())) {
            // split takes a regex, so the pipe is escaped. Trailing empty pieces are dropped, but
            // an inner empty piece, as in "a||b", still yields a lone "-".
            String[] excarray = userSettingsDto.getKwes().split("\\|");
            for (String word : excarray) {
                query.add("-" + word);
            }
        }
        if (query.size() >= 1) {
            return TextUtils.join(" ", query);
        } else {
            return "";
        }
    }



    /**
     * Keywords come first, then exclusions: kws "bag,red" with kwes "old" gives "bag red -old".
     * With no exclusions the trailing space is trimmed, and with neither value the result is "".
     */
    public static String buildTitleQuery(UserSettingsDto userSettingsDto) {

        return (formatTitle(userSettingsDto) + " " + buildExcludeWords(userSettingsDto))
                .replaceAll(" {2,}", " ") // 連続するスペースは単一のスペースに置換
                .trim();
    }

    /**
     * Only commas become spaces here, so "bag,,red" leaves a double space, which buildTitleQuery
     * collapses.
     */
    public static String formatTitle(UserSettingsDto userSettingsDto) {
        return (!TextUtils.isEmpty(userSettingsDto.getKws()))? userSettingsDto.getKws().replaceAll(",", " "): "";
    }

    /**
     * Joins the non-empty parts with single spaces, always in this order. The two Integer values
     * are prefixed with the yen sign, so 500 from getPmin becomes "￥500〜".
     */
    public static String buildItemSummary(UserSettingsDto userSettingsDto) {
        List<String> query = new ArrayList<String>();
        query.add(buildTitleQuery(userSettingsDto));
        if (StringUtils.isNotEmpty(userSettingsDto.getNickname())) {
            query.add(userSettingsDto.getNickname());
        }
        if (StringUtils.isNotEmpty(userSettingsDto.getNicknameExs())) {
            query.add("-" + userSettingsDto.getNicknameExs());
        }
        if (StringUtils.isNotEmpty(userSettingsDto.getItemStatuses())) {
            // 5個を超えるものはイレギュラー
            String[] excarray = userSettingsDto.getItemStatuses().split(",");
            if(excarray.length >=1 && excarray.length <= 5){
                query.add(userSettingsDto.getItemStatuses());
            }
        }
        if(userSettingsDto.getFreeShipping() != null && AppConstants.FREE_SHIPPING_ON.equals(userSettingsDto.getFreeShipping())){
            query.add("送料0");
        }
        if (StringUtils.isNotEmpty(userSettingsDto.getExcludeServices())) {
            query.add("-" + userSettingsDto.getExcludeServices());
        }
        if (userSettingsDto.getPmin() != null) {
            query.add("￥" + userSettingsDto.getPmin().toString() + "〜");
        }
        if (userSettingsDto.getPmax() != null) {
            query.add("￥" + userSettingsDto.getPmax().toString());
        }

        // The title query is always added first, even when empty, so its leading separator is
        // removed by this trim.
        return TextUtils.join(" ", query).replaceAll(" {2,}", " ").trim();
    }


    // エポック秒を日付時間形式文字列に変換。
    public static String formatTimestampSeconds(Integer epochSeconds) {
        // Widening to long before multiplying keeps the milliseconds from overflowing int, which
        // any value above 2,147,483 seconds would do. A null argument throws when it is unboxed.
        return formatDate(((long) epochSeconds) * 1000);
    }

    // 日付を時間形式文字列に変換。
    public static String formatDate(Long epochMillisec) {
        Date date = new Date(epochMillisec);
        // A new formatter is built on each call, using the device's default time zone, so no
        // instance is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm");
        return sdf.format(date);
    }

    /**
     * Returns null for any service without a case here, including bukuma and monoqn, which
     * getServiceName does name. url is read only for fril; the other services build from itemCode
     * alone.
     */
    public static String buildItemUrl(String service, String itemCode, String url){
        String buildUrl = null;
        if ("mercari".equals(service)) {
            buildUrl="mercari://item/openDetail?id="+itemCode+"&referer=web";
        } else if ("fril".equals(service)) {
            // URLの末尾のパス要素を商品IDとして使う。
            String[] tmpArray = url.split("/");
            // Because split drops trailing empty strings, both ".../item/abc" and ".../item/abc/"
            // yield "abc".
            buildUrl="fril://item/"+tmpArray[tmpArray.length-1];
        } else if ("rakuma".equals(service)) {
            buildUrl="ra9ma://item/"+itemCode;
        } else if ("line".equals(service)) {
            buildUrl="https://mall.line.me/app/home/item-"+itemCode;

        } else if ("otamart".equals(service)) {
            buildUrl="otamart://items/"+itemCode;
        } else if ("zozo-f".equals(service)) {
            buildUrl="http://zozo-f.jp/web/sp/items/"+itemCode;
        } else if ("ticketcamp".equals(service)) {
            buildUrl="https://item.ticketcamp.net/"+itemCode+"/";
        } else if ("shoppies".equals(service)) {
            buildUrl="shoppies://%7B%22page%22%3A%22VIE_SC004%22%2C%22param%22%3A%7B%22item_id%22%3A"+itemCode+"%2C%22push_id%22%3A18%7D%7D";
        } else if ("yauc".equals(service)) {
            buildUrl="yjauctions://auctions.yahoo.co.jp/item/"+itemCode;
        } else if ("paypay".equals(service)) {
            buildUrl="https://approach.yahoo.co.jp/r/uOJvwH?src=https://paypayfleamarket.yahoo.co.jp/item/"+itemCode;
        } else {
            // 例外的サービス。
            Log.e("ItemActivity", "Exceptional service");
        }
        return buildUrl;
    }

    public static String getServiceName(String service) {
        if (service == null) {
            return "";
        } else if ("mercari".equals(service)) {
            return "メルカリ";
        } else if ("fril".equals(service)) {
            return "フリル";
        } else if ("rakuma".equals(service)) {
            return "ラクマ";
        } else if ("line".equals(service)) {
            return "LINEマート";
        } else if ("otamart".equals(service)) {
            return "オタマート";
        } else if ("zozo-f".equals(service)) {
            return "ZOZOフリマ";
        } else if ("ticketcamp".equals(service)) {
            return "チケットキャンプ";
        } else if ("shoppies".equals(service)) {
            return "ショッピーズ";
        } else if ("yauc".equals(service)) {
            return "ヤフオク（フリマ）";
        } else if ("paypay".equals(service)) {
            return "PayPayフリマ";
        } else if ("bukuma".equals(service)) {
            return "ブクマ";
        } else if ("monoqn".equals(service)) {
            return "モノキュン";
        } else {
            return "";
        }
    }

    public static String formatPrice(Integer priceInteger) {
        if (priceInteger == null) {
            return "￥???";
        }
        // The ",3" groups digits with the default locale's separator and pads to at least three
        // characters. Under an English-style locale, 1234567 gives "￥1,234,567" and 5 gives "￥
        // 5".
        return "￥" +String.format("%1$,3d", priceInteger);
    }

}
