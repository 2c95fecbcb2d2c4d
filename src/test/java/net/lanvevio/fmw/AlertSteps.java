package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.WatchRegistLoader;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps shared by the alert and saved-search tests: start, follow the app's navigation, tap. */
abstract class AlertSteps extends AppTest {
    /** The app's start, once it holds the server's device id (so the caller's state stays put). */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !TextUtils.isEmpty(UserPrefs.getDeviceId(main)));
        return main;
    }

    /** Opens the screen the activity started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the view showing this text, as a user would. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Registers an alert for this device through the app's own loader, as WatchConfigActivity does. */
    static void registerAlert(Activity activity, String name, String kws, boolean on) {
        UserSettingsDto alert = new UserSettingsDto();
        alert.setName(name);
        alert.setKws(kws);
        alert.setSwitchAll(on);
        JSONObject[] answer = new JSONObject[1];
        new WatchRegistLoader(new AsyncJsonLoader.Callback() {
            public void onStart() { }
            public void onProgress(int percent) { }
            public void onResult(JSONObject result) { answer[0] = result; }
            public void cancel() { }
        }).load(alert, activity, activity);
        waitUntil(() -> answer[0] != null);
    }

    /** From the alert form on: preview, OK, a name (null keeps the one offered), register. */
    static CompleteActivity saveAlert(QueryFormActivity form, String name) {
        tap(form, "確認画面へ");
        QueryPreviewActivity preview = follow(form, QueryPreviewActivity.class);
        waitUntil(() -> ((ListView) preview.findViewById(R.id.listViewPreview)).getAdapter() != null);
        tap(preview, "OK");
        WatchConfigActivity config = follow(preview, WatchConfigActivity.class);
        if (name != null) {
            type(config, R.id.editTextWatchName, name);
        }
        tap(config, "登録する");
        waitUntil(() -> shadowOf(config).peekNextStartedActivity() != null);
        return follow(config, CompleteActivity.class);
    }

    /** Back home from the completion screen, on the alert pane once it has loaded. */
    static MainActivity alertPaneAfter(CompleteActivity complete) {
        tap(complete, "ホームに戻る");
        MainActivity main = follow(complete, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recyclerViewAlertList);
        RecyclerView.Adapter<?> empty = list.getAdapter();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_alert);
        waitUntil(() -> list.getAdapter() != empty);
        return main;
    }

    /** The names the rows of a list show; alert rows by default. */
    static List<String> names(ViewGroup list) {
        return names(list, R.id.textName);
    }

    static List<String> names(ViewGroup list, int name) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, name));
        }
        return names;
    }

    /** The rows a list shows, laid out as on screen. */
    static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
