/*
 * Walks the feedback screen opened from my-page. Its web view loads a result page, and the button
 * after the progress bar opens an external social page. An empty message is refused by a toast
 * without showing progress. A filled message shows progress and disables sending until the
 * server's thanks arrives, then clears the text. LoginJobsTest.next follows each started intent.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReportJobsTest extends AppTest {

    @Test
    public void sendsFeedbackFromMyPageAndOpensTheResultPageAndTwitter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        main.findViewById(R.id.layoutGotoReport).performClick();
        ReportActivity report = LoginJobsTest.next(main, ReportActivity.class);
        // Only the page prefix is compared, so the value after t= is left unchecked.
        assertTrue(shadowOf((WebView) report.findViewById(R.id.webViewReport)).getLastLoadedUrl()
                .startsWith("https://www.app.example/app/report_res.html?t="));

        View progress = report.findViewById(R.id.progressBar);
        // The social button is not looked up by id; it is taken as the child right after the
        // progress bar in the same parent, so reordering that layout breaks this lookup.
        ViewGroup form = (ViewGroup) progress.getParent();
        form.getChildAt(form.indexOfChild(progress) + 1).performClick();
        Intent twitter = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/example_app", twitter.getDataString());

        View send = report.findViewById(R.id.buttonRegistReport);
        send.performClick();
        // An empty message gets a toast at once, and the progress bar stays GONE.
        assertEquals("メッセージが未入力です！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        ((Spinner) report.findViewById(R.id.spinnerType)).setSelection(2);
        EditText message = report.findViewById(R.id.editTextMessage);
        // The third report type (index 2) is chosen along with a non-empty message, and the send
        // goes through.
        message.setText("検索結果が表示されません");
        send.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Sending stays disabled while the request is pending.
        assertFalse(send.isEnabled());
        waitUntil(() -> "ご報告ありがとうございました。".equals(ShadowToast.getTextOfLatestToast()));
        // Success clears the message and enables the button again.
        assertEquals("", message.getText().toString());
        assertTrue(send.isEnabled());
    }
}
