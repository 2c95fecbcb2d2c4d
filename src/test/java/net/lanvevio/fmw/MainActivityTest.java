/*
 * Checks that the home screen's bottom navigation swaps which panes are shown: the pager for home
 * and search, the list container for alerts, and its own view for my-page, with the two app bars
 * changing too. assertShown needs the first id VISIBLE and each other id GONE, so a view that is
 * only INVISIBLE fails it.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    private static void assertShown(MainActivity activity, int shown, int... hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        for (int id : hidden) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startsAtHomeAndSwitchesPanesWithTheBottomNavigation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // At start the pager is shown, and the second app bar is gone.
        assertShown(activity, R.id.viewPager, R.id.containerAlertList, R.id.mypageView, R.id.appbar2);

        navigation.setSelectedItemId(R.id.navigation_alert);
        // The alert tab swaps the app bars: the first is gone and the second is visible.
        assertShown(activity, R.id.containerAlertList, R.id.viewPager, R.id.mypageView, R.id.appbar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar2).getVisibility());

        navigation.setSelectedItemId(R.id.navigation_mypage);
        // My-page hides both app bars.
        assertShown(activity, R.id.mypageView, R.id.viewPager, R.id.containerAlertList, R.id.appbar, R.id.appbar2);

        navigation.setSelectedItemId(R.id.navigation_search);
        // Search shows the same panes as the starting state.
        assertShown(activity, R.id.viewPager, R.id.containerAlertList, R.id.mypageView, R.id.appbar2);
        assertEquals(R.id.navigation_search, navigation.getSelectedItemId());
    }
}
