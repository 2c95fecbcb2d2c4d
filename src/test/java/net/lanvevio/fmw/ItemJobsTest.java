/*
 * Tests OfficialItemActivity, the item page opened from a search result. It checks the field
 * texts, which parts are shown, stepping through pictures with the left and right buttons, and the
 * marketplace link. It also covers an HTML description, the sold-out mark and an item the server
 * lacks. LikeJobsTest imports open from here.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.SearchJobsTest.follow;
import static net.lanvevio.fmw.SearchJobsTest.tab;
import static net.lanvevio.fmw.SearchJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ItemJobsTest extends AppTest {
    /** Taps a list row and waits for the item page the app opens to show the item's details. */
    static OfficialItemActivity open(Activity from, View row) {
        row.performClick();
        OfficialItemActivity item = follow(from, OfficialItemActivity.class);
        // The nickname reads "-" until the details arrive, so any other text shows that the load
        // has answered.
        waitUntil(() -> !"-".equals(text(item.getWindow().getDecorView(), R.id.textNickname)));
        return item;
    }

    /**
     * Asserts the same visibility for every id given.
     */
    static void assertShown(Activity activity, int[] ids, int visibility) {
        for (int id : ids) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void itemPageShowsTheItemPagesItsImagesAndOpensTheMarketplace() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OfficialItemActivity item = open(main, tab(main, 0).getChildAt(0));
        int[] ids = {R.id.textHeaderTitle, R.id.textTitle, R.id.textPrice, R.id.textShippingCost2, R.id.textLikeCount,
                R.id.textCommentCount, R.id.textCondition, R.id.textNickname, R.id.textDescription};
        String[] expected = {"iPhone 12 64GB ブルー SIMフリー", "iPhone 12 64GB ブルー SIMフリー", "￥42,800", "（送料込み）", "24",
                "5", "目立った傷や汚れなし", "りんご屋", "バッテリー最大容量87%。画面に細かい傷があります。"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(item.getWindow().getDecorView(), ids[i]));
        }
        // The page starts on the first picture, so only the right button shows. The description is
        // plain text, so the web view stays hidden.
        assertShown(item, new int[] {R.id.imageViewSoldOut, R.id.webViewDescription, R.id.imgBtnThumbLeft}, View.GONE);
        assertShown(item, new int[] {R.id.textDescription, R.id.imgBtnThumbRight}, View.VISIBLE);

        View left = item.findViewById(R.id.imgBtnThumbLeft), right = item.findViewById(R.id.imgBtnThumbRight);
        // Traced from picture one: one right tap shows both buttons, and a second reaches the last
        // picture and hides right, so there are three pictures. Two left taps then return to the
        // first picture and hide left.
        right.performClick();
        assertShown(item, new int[] {R.id.imgBtnThumbLeft, R.id.imgBtnThumbRight}, View.VISIBLE);
        right.performClick();
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        left.performClick();
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        item.findViewById(R.id.layoutGotoOfficialItemPage).performClick();
        Intent page = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("mercari://item/openDetail?id=m41001&referer=web", page.getDataString());
    }

    /**
     * Builds the page from a result holding only the service, the id and the title "?", passed
     * under the extra key the page is opened with.
     */
    static OfficialItemActivity itemPage(String sv, String iid) {
        OfficialSearchResultItemDto result = new OfficialSearchResultItemDto();
        result.setSv(sv);
        result.setIid(iid);
        result.setTitle("?");
        return Robolectric.buildActivity(OfficialItemActivity.class,
                new Intent().putExtra("SearchTabContentsFragment$Item", result)).setup().get();
    }

    @Test
    public void yaucDescriptionIsHtmlSoldOutIsMarkedAndAMissingItemIsReported() {
        OfficialItemActivity item = itemPage("yauc", "y74006");
        assertEquals(View.GONE, item.findViewById(R.id.imageViewSoldOut).getVisibility());
        // The sold-out mark is GONE at first and VISIBLE once the details load, so it comes from
        // the server's answer and not from the DTO in the intent.
        waitUntil(() -> item.findViewById(R.id.webViewDescription).getVisibility() == View.VISIBLE);
        assertShown(item, new int[] {R.id.textDescription, R.id.imgBtnThumbRight}, View.GONE);
        assertEquals(View.VISIBLE, item.findViewById(R.id.imageViewSoldOut).getVisibility());
        // The HTML description goes into the web view as data, and the text view and right button
        // stay hidden.
        assertEquals("<TABLE WIDTH=100%><TR><TD>昭和レトロな花柄の魔法瓶です。</TD></TR></TABLE>",
                shadowOf((WebView) item.findViewById(R.id.webViewDescription)).getLastLoadDataWithBaseURL().data);

        // An id the server lacks gives a toast and leaves the title as the intent's "?".
        OfficialItemActivity missing = itemPage("yauc", "y00000");
        waitUntil(() -> "指定されたデータが見つかりません。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("?", text(missing.getWindow().getDecorView(), R.id.textTitle));
    }
}
