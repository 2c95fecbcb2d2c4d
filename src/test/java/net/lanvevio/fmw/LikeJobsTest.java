/*
 * Tests likes on the item page. Tapping the like button stores or removes an item, the liked list
 * reopened from my page shows the liked items with sold-out marks, and its rows open the item page
 * again. The second test uses serverHolds and serverDown to check a like sent before the page has
 * loaded, and the icon after a failed like or unlike.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.ItemJobsTest.open;
import static net.lanvevio.fmw.SearchJobsTest.follow;
import static net.lanvevio.fmw.SearchJobsTest.tab;
import static net.lanvevio.fmw.SearchJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LikeJobsTest extends AppTest {
    /** The liked list, opened from the my-page link, once the server's answer is listed. */
    static LikeListActivity likeList(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        main.findViewById(R.id.layoutGotoLikeList).performClick();
        LikeListActivity likes = follow(main, LikeListActivity.class);
        RecyclerView list = likes.findViewById(R.id.recyclerViewLikeList);
        waitUntil(() -> list.getChildCount() > 0);
        return likes;
    }

    @Test
    public void likesAreStoredListedWithSoldOutMarksAndOpenTheItemPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView mercari = tab(main, 0);
        // Row 1 is the sold-out item and row 0 the one for sale. Both pages stay open so their
        // buttons can be tapped again later.
        OfficialItemActivity sold = open(main, mercari.getChildAt(1));
        OfficialItemActivity selling = open(main, mercari.getChildAt(0));
        sold.findViewById(R.id.btnLike).performClick();
        selling.findViewById(R.id.btnLike).performClick();

        RecyclerView likes = likeList(main).findViewById(R.id.recyclerViewLikeList);
        assertEquals(2, likes.getChildCount());
        assertEquals("iPhone 12 64GB ブルー SIMフリー", text(likes.getChildAt(0), R.id.textName));
        assertEquals(View.GONE, likes.getChildAt(0).findViewById(R.id.imgSoldOut).getVisibility());
        assertEquals("iPhone SE 第2世代 128GB ホワイト", text(likes.getChildAt(1), R.id.textName));
        assertEquals("￥23,500", text(likes.getChildAt(1), R.id.textPrice));
        assertEquals(View.VISIBLE, likes.getChildAt(1).findViewById(R.id.imgSoldOut).getVisibility());

        // A second tap on the same button removes the like, leaving only the sold-out item.
        selling.findViewById(R.id.btnLike).performClick();
        LikeListActivity after = likeList(main);
        likes = after.findViewById(R.id.recyclerViewLikeList);
        assertEquals(1, likes.getChildCount());
        OfficialItemActivity item = open(after, likes.getChildAt(0));
        assertEquals("iPhone SE 第2世代 128GB ホワイト", text(item.getWindow().getDecorView(), R.id.textTitle));
        assertEquals(View.VISIBLE, item.findViewById(R.id.imageViewSoldOut).getVisibility());

        // Liking tab 1's first item adds it to the list; opened from there, its page links out
        // with that service's own scheme.
        open(main, tab(main, 1).getChildAt(0)).findViewById(R.id.btnLike).performClick();
        LikeListActivity withFril = likeList(main);
        OfficialItemActivity fril = open(withFril, ((RecyclerView) withFril.findViewById(R.id.recyclerViewLikeList)).getChildAt(0));
        fril.findViewById(R.id.layoutGotoOfficialItemPage).performClick();
        assertEquals("fril://item/f52001", shadowOf(fril).getNextStartedActivity().getDataString());
    }

    static boolean likedIcon(OfficialItemActivity item) {
        // True when the button's left compound drawable was created from the filled favorite
        // resource.
        return shadowOf(((Button) item.findViewById(R.id.btnLike)).getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_favorite_black_24dp;
    }

    @Test
    public void aLikeBeforeThePageHasLoadedIsStoredAndAFailedLikeOrUnlikePutsTheIconBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView mercari = tab(main, 0);
        // While the server holds every request, the page cannot have its details yet, so the like
        // goes out before them. The list still shows the item afterwards, with its sold-out mark.
        serverHolds(() -> {
            mercari.getChildAt(1).performClick();
            follow(main, OfficialItemActivity.class).findViewById(R.id.btnLike).performClick();
        });
        RecyclerView likes = likeList(main).findViewById(R.id.recyclerViewLikeList);
        assertEquals("iPhone SE 第2世代 128GB ホワイト", text(likes.getChildAt(0), R.id.textName));
        assertEquals(View.VISIBLE, likes.getChildAt(0).findViewById(R.id.imgSoldOut).getVisibility());

        OfficialItemActivity item = open(main, mercari.getChildAt(0));
        // With the server stopped, the like fails and settle waits for that; the icon goes back to
        // not liked.
        serverDown(() -> {
            item.findViewById(R.id.btnLike).performClick();
            settle();
        });
        assertFalse(likedIcon(item));
        // After the restart the same tap succeeds and the icon turns filled.
        item.findViewById(R.id.btnLike).performClick();
        settle();
        assertTrue(likedIcon(item));
        // A failed unlike likewise puts the liked icon back.
        serverDown(() -> {
            item.findViewById(R.id.btnLike).performClick();
            settle();
        });
        assertTrue(likedIcon(item));
    }
}
