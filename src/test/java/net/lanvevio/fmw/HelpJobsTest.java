/*
 * Drives the help and info entries from two places, the my-page pane of MainActivity and
 * MenuActivity, and checks that each tap starts the expected screen or outside link.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.LoginJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpJobsTest extends AppTest {

    @Test
    public void opensHelpAndInfoFromMyPageAndTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        main.findViewById(R.id.layoutGotoHelp).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        assertTrue(((TextView) help.findViewById(R.id.textViewHelp)).getText().toString().contains("■ アラートの作成"));
        main.findViewById(R.id.layoutInfo).performClick();
        // The info entry opens no app screen; it hands a VIEW intent carrying a web address to
        // whatever handles it.
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals("https://twitter.com/example_app", info.getDataString());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View version = menu.findViewById(R.id.textViewVersionName);
        // The menu's buttons are found by their position next to the version label in the same
        // parent. The one just before it opens InfoActivity and the one two before opens help, so
        // reordering that layout breaks these lookups.
        ViewGroup buttons = (ViewGroup) version.getParent();
        assertEquals("バージョン 1.9.8", ((TextView) version).getText().toString());
        buttons.getChildAt(buttons.indexOfChild(version) - 1).performClick();
        InfoActivity about = next(menu, InfoActivity.class);
        assertEquals("バージョン 1.9.8", ((TextView) about.findViewById(R.id.textViewVersionName)).getText().toString());
        buttons.getChildAt(buttons.indexOfChild(version) - 2).performClick();
        next(menu, HelpActivity.class);
    }
}
