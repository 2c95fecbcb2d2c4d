package net.lanvevio.fmw;

import static net.lanvevio.fmw.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.TimelineList3Loader;
import net.lanvevio.fmw.api.WatchRegistLoader;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared steps of the timeline, item and push tests: the app's start, its loaders, its navigation. */
final class TimelineTestSupport {

    /** The app's start; returns once the server has issued the device id, so later calls share one caller. */
    static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !UserPrefs.getDeviceId(main).isEmpty());
        return main;
    }

    /** Follows the app's last startActivity from {@code from}. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs one of the app's loaders and waits for its answer. */
    static JSONObject call(Consumer<AsyncJsonLoader.Callback> start) {
        final JSONObject[] out = new JSONObject[1];
        final boolean[] done = {false};
        start.accept(new AsyncJsonLoader.Callback() {
            @Override public void onStart() { }
            @Override public void onProgress(int percent) { }
            @Override public void cancel() { }
            @Override public void onResult(JSONObject result) {
                out[0] = result;
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return out[0];
    }

    /** Registers an alert as the alert form does (WatchConfigActivity: name, keywords, switches on). */
    static void addAlert(Context context, String name, String keywords) {
        UserSettingsDto alert = new UserSettingsDto();
        alert.setName(name);
        alert.setKws(keywords);
        alert.setSwitchAll(true);
        alert.setSwitchTimeline(true);
        alert.setSwitchPopup(true);
        assertEquals("200", call(cb -> new WatchRegistLoader(cb).load(alert, context, null)).optString("status"));
    }

    /** The whole timeline, newest first, as TimelineList3Loader gets it. */
    static JSONArray timeline(Context context) {
        return call(cb -> new TimelineList3Loader(cb).load(context, null, "-1", "100", null)).optJSONArray("timelineRowList");
    }

    /** The rows a timeline list shows, as far as the list knows them (ad rows left out): "seq name / alert" each. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        View row = null;
        for (int i = 0; i < list.getCount(); i++) {
            row = list.getAdapter().getView(i, row, list);
            if (row.findViewById(R.id.frameLayoutNormal).getVisibility() == View.VISIBLE) {
                out.add(text(row, R.id.textViewSeq) + " " + text(row, R.id.textViewName) + " / " + text(row, R.id.textViewWatchName));
            }
        }
        return out;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view under {@code root} showing {@code text} (for buttons the layouts give no id). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs {@code work} on a worker thread, as Firebase calls its services, and waits for it. */
    static void offMain(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /** A copy of a field of the stand-in server's state. */
    static String server(String field) throws Exception {
        Class<?> server = AppTest.stubServer();
        Field f = server.getDeclaredField(field);
        f.setAccessible(true);
        synchronized (server) {
            return String.valueOf(f.get(null));
        }
    }

    /** The server's openAlert / receiveAlert log entries for this app's device, as "wSeq/tSeq". */
    static List<String> serverLogs(Context context, String type) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray logs = new JSONArray(server("logs"));
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            if (log.getString("caller").equals("device:" + UserPrefs.getDeviceId(context)) && log.getString("type").equals(type)) {
                out.add(log.getString("wSeq") + "/" + log.getString("tSeq"));
            }
        }
        return out;
    }
}
