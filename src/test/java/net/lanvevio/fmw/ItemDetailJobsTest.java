/*
 * Tests the timeline item screen, ItemActivity, and the two parsers that feed it. One test goes
 * from an added alert through the timeline to an item, checking every text field, the picture
 * buttons and the links to the alert form and the shop app. Another opens the screen from a parsed
 * DTO in an extra, and then from a timeline sequence number with no row behind it. The last feeds
 * JSON straight to ItemParser and TimelineParser. startApp, addAlert and withText come from
 * TimelineTestSupport.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.TimelineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.ItemStateDto;
import net.lanvevio.fmw.service.ItemParser;
import net.lanvevio.fmw.service.TimelineParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ItemDetailJobsTest extends AppTest {
    private static final String IMG = "https://api.service.example/img/";

    /** The picture a NetworkImageView is set to show (Volley keeps it to itself). */
    private static String url(NetworkImageView view) throws Exception {
        // getDeclaredField looks only at fields declared on NetworkImageView itself, and throws
        // NoSuchFieldException if the field is not there.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    @Test
    public void aTimelineRowShowsTheItemWithItsAlertAndLinksToTheAlertFormAndTheShop() throws Exception {
        MainActivity main = startApp();
        addAlert(main, "Nike", "nike");
        TimelineActivity timeline = TimelineJobsTest.openTimeline(main);
        ((ListView) timeline.findViewById(R.id.listViewTimeline)).getChildAt(0).findViewById(R.id.frameLayoutNormal).performClick();
        ItemActivity item = follow(timeline, ItemActivity.class);

        // Each pair holds the expected text and the suffix of a textView id, so "Price" checks
        // R.id.textViewPrice. A suffix with no id gives 0 from getIdentifier, findViewById then
        // returns null, and text fails with a NullPointerException.
        String[][] shown = {{"ナイキ エアマックス90 27cm", "Name"}, {"￥9,800 (送料別)", "Price"},
                {"ナイキ エアマックス90 27cm\n状態：目立った傷や汚れなし", "Description"}, {"mercari", "Service"}, {"27cm", "Size"},
                {"NIKE", "Brand"}, {"メンズ", "Category1"}, {"靴", "Category2"}, {"スニーカー", "Category3"},
                {"nike, スニーカー", "Tag"}, {"sneaker_k", "Nickname"}, {"目立った傷や汚れなし", "ConditionType"},
                {"購入者負担", "PostageType"}, {"Nike", "AlertName"}};
        for (String[] field : shown) {
            int id = item.getResources().getIdentifier("textView" + field[1], "id", item.getPackageName());
            // The suffix is the assertion message, so a failure names the field.
            assertEquals(field[1], field[0], text(item.getWindow().getDecorView(), id));
        }
        // Main image first; the mercari thumbnails are its _2.._4 pictures, one button each.
        NetworkImageView image = item.findViewById(R.id.networkImageViewThumb);
        assertEquals(IMG + "thumb/m41004_1.png", url(image));
        // Each round advances the main looper's clock by 100 ms, so the delayed hand-over becomes
        // due and runs; idle alone runs only tasks that are already due.
        waitUntil(() -> { // fetched from the server and shown (Volley hands pictures over 100 ms late)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        // Button 4 is enabled because the item has a fourth picture; button 5 has none and stays
        // disabled.
        assertTrue(item.findViewById(R.id.buttonThumb4).isEnabled());
        assertFalse(item.findViewById(R.id.buttonThumb5).isEnabled());
        // Taps start no request threads of their own: the pictures go through the app's queue.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        item.findViewById(R.id.buttonThumb3).performClick();
        // Button 3 points the main view at the third picture: the thumb/ segment is dropped and _1
        // becomes _3.
        assertEquals(IMG + "m41004_3.png", url(image));
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        item.findViewById(R.id.buttonAlertEdit).performClick();
        QueryFormActivity form = follow(item, QueryFormActivity.class);
        // The form comes back filled with the keyword given to addAlert.
        assertEquals("nike", ((TextView) form.findViewById(R.id.editTextKw)).getText().toString());

        withText(item.getWindow().getDecorView(), "フリマアプリで商品を見る").performClick();
        Intent shop = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop link carries the item's id as the id query parameter.
        assertEquals("mercari://item/openDetail?id=m41004&referer=web", shop.getDataString());
    }

    @Test
    public void itemScreenShowsWhatTheRowHasAndSaysWhenThereIsNoRow() throws Exception {
        // An item with no optional fields, postage paid by the seller, and no alert.
        ItemDetailDto bare = ItemParser.parseItem(new JSONObject("{iid:'f-1', service:'fril', itemid:'f1', name:'Kettle',"
                + " nickname:'shop', images:'https://x.example/1.jpg', modified:1700000000, price:1500, postageType:1}"));
        // Opens the screen from the DTO in the extra, without starting the app first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("net.lanvevio.fmw.ITEM_DTO", bare);
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        View screen = item.getWindow().getDecorView();
        assertEquals("￥1,500 (送料込み)", text(screen, R.id.textViewPrice));
        assertEquals("出品者負担", text(screen, R.id.textViewPostageType));
        // Joining the three texts checks that all of them are empty in one assertion.
        assertEquals("", text(screen, R.id.textViewBrand) + text(screen, R.id.textViewTag) + text(screen, R.id.textViewConditionType));
        // The item has no alert, so both the alert edit button and the alert name are hidden.
        assertEquals(View.GONE, item.findViewById(R.id.buttonAlertEdit).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.textViewAlertName).getVisibility());

        // Opened for a timeline row the server no longer has: the screen says the data is broken.
        startApp();
        // Sequence 0 matches no timeline row, so the screen shows the broken-data toast and leaves
        // its fields empty.
        intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("net.lanvevio.fmw.EXTRA_TIMELINE_SEQ", 0L);
        ItemActivity missing = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        waitUntil(() -> "この商品のデータは破損しています".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(missing.getWindow().getDecorView(), R.id.textViewName));
        // Its thumbnail and shop buttons then do nothing.
        missing.findViewById(R.id.buttonThumb1).performClick();
        withText(missing.getWindow().getDecorView(), "フリマアプリで商品を見る").performClick();
        // getNextStartedActivity returns null, so neither tap started an activity.
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void parsersKeepWhatTheyCanAndBuildTheServicesImageUrls() throws Exception {
        // org.json accepts the unquoted keys and single quotes. The Java literal x\\\\ny becomes
        // x\\ny, and JSON parsing turns that into x, a backslash, n and y, so the description
        // holds a literal backslash-n.
        String item = "{iid:'r-1', service:'rakuma', itemid:'r1', name:'Bag', nickname:'n', modified:1, price:100, postageType:2,"
                + " images:'a/1.jpg,a/2.jpg', description:'x\\\\ny'}";
        ItemDetailDto rakuma = ItemParser.parseItem(new JSONObject(item));
        // The comma-separated relative paths are split, and each path gets the same URL prefix for
        // this service.
        assertEquals(Arrays.asList("http://rakuma.r10s.jp/d/strg/ctrl/25/a/1.jpg", "http://rakuma.r10s.jp/d/strg/ctrl/25/a/2.jpg"), rakuma.getImageUrls());
        // For this service the parser turns the literal backslash-n into a real newline.
        assertEquals("x\ny", rakuma.getDescription());
        assertNull(rakuma.getBrandName());
        // Swapping the service and images gives one picture named with _1 under thumb/. The parser
        // derives _2 to _4 by dropping thumb/ and changing the number, so there are four URLs in
        // all.
        ItemDetailDto mercari = ItemParser.parseItem(new JSONObject(item.replace("rakuma", "mercari").replace("a/1.jpg,a/2.jpg", "h/thumb/m_1.jpg")));
        assertEquals(Arrays.asList("h/thumb/m_1.jpg", "h/m_2.jpg", "h/m_3.jpg", "h/m_4.jpg"), mercari.getImageUrls());
        // For this service the backslash-n is kept as written.
        assertEquals("x\\ny", mercari.getDescription());
        // Without price the parser returns null rather than a partial item.
        assertNull(ItemParser.parseItem(new JSONObject(item.replace(" price:100,", ""))));

        String query = "{seq:5, ver:'v3', name:'Bag'}";
        // A timeline row whose item fails to parse is still returned, with its query settings kept
        // and getItemDetail null. A row with no item key at all gives null.
        ItemStateDto row = TimelineParser.parseTimeline(new JSONObject("{seq:9, created:1, item:" + item.replace(" price:100,", "") + ", query:" + query + "}"));
        assertNull(row.getItemDetail());
        assertEquals("Bag", row.getSettings().getName());
        assertNull(TimelineParser.parseTimeline(new JSONObject("{seq:9, created:1, query:" + query + "}")));
    }
}
