/*
 * Hands Firebase messages straight to the app's messaging service and inspects what Robolectric's
 * NotificationManager shadow records. push builds a RemoteMessage from alternating key/value
 * pairs, delivers it through offMain and returns every notification the shade holds at that point,
 * not only the new one. The tests cover an alert push whose tap and action intents are replayed
 * into the item and step screens, pushes that are dropped, news and check pushes, and a token that
 * is replaced on the server and then deleted.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.TimelineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.UUID;

import net.lanvevio.fmw.service.MyFirebaseDeleteTokenService;
import net.lanvevio.fmw.service.MyFirebaseInstanceIDService;
import net.lanvevio.fmw.service.MyFirebaseMessagingService;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushJobsTest extends AppTest {
    /**
     * Pushes from this sender are accepted; the same alert sent from a topic is dropped.
     */
    private static final String SENDER = "1234567890";

    /** Hands a message from {@code from} to the messaging service as Firebase does; returns the shade. */
    static List<Notification> push(String from, String... data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder(from);
        // data must have an even length; an odd one throws ArrayIndexOutOfBoundsException at
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        offMain(() -> service.onMessageReceived(message.build()));
        return shadowOf(manager()).getAllNotifications();
    }

    static NotificationManager manager() {
        // The shadow of this manager holds the posted notifications and the channels and groups
        // the app created.
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void anAlertPushPostsItsNotificationWhichOpensTheItemAndTheShop() throws Exception {
        MainActivity main = startApp();
        addAlert(main, "Nike", "nike");
        // The push carries the seq values and item fields of the first timeline row created by
        // addAlert, so the item screen can load that row when the notification is tapped.
        JSONObject row = timeline(main).getJSONObject(0), item = row.getJSONObject("item");
        String seq = row.getString("seq"), wSeq = row.getJSONObject("query").getString("seq");
        // showImg and showMarketBtn ask for the picture and the marketplace button; the third test
        // shows that both disappear when these keys are left out.
        List<Notification> shade = push(SENDER, "act", "alert", "v", "1", "seq", seq, "wSeq", wSeq, "name", item.getString("name"),
                "price", item.getString("price"), "wName", "Nike", "image", item.getString("images"), "itemid", item.getString("itemid"),
                "service", item.getString("service"), "link", item.getString("link"), "showImg", "true", "showMarketBtn", "true");

        assertEquals(1, shade.size());
        Notification alert = shade.get(0);
        // The notification sits on the item_alert channel, and the app has created that channel
        // and the push group.
        assertEquals("item_alert", alert.getChannelId());
        assertNotNull(manager().getNotificationChannel("item_alert"));
        assertNotNull(manager().getNotificationChannelGroup("push"));
        assertEquals("ナイキ エアマックス90 27cm", title(alert));
        assertEquals("Nike", String.valueOf(alert.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The subtext carries the formatted price.
        assertEquals("￥9,800", String.valueOf(alert.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        assertNotNull(alert.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("売り場へ行く", alert.actions[0].title.toString());
        // Receiving the push logs receiveAlert on the server as wSeq/seq.
        waitUntil(() -> serverLogs(main, "receiveAlert").contains(wSeq + "/" + seq));

        // Tapped: the item screen loads the row by its seq and logs the opening.
        ItemActivity opened = Robolectric.buildActivity(ItemActivity.class, shadowOf(alert.contentIntent).getSavedIntent()).setup().get();
        View screen = opened.getWindow().getDecorView();
        // The name loads asynchronously, so it is awaited before the alert name is read.
        waitUntil(() -> "ナイキ エアマックス90 27cm".equals(text(screen, R.id.textViewName)));
        assertEquals("Nike", text(screen, R.id.textViewAlertName));
        waitUntil(() -> serverLogs(main, "openAlert").contains(wSeq + "/" + seq));

        // The action goes straight to the marketplace, and logs the opening too.
        Intent toShop = shadowOf(alert.actions[0].actionIntent).getSavedIntent();
        ItemStepActivity step = Robolectric.buildActivity(ItemStepActivity.class, toShop).setup().get();
        // The step screen starts a VIEW intent for the marketplace deep link and finishes itself.
        Intent market = shadowOf(step).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("mercari://item/openDetail?id=m41004&referer=web", market.getDataString());
        assertTrue(step.isFinishing());
        // The second openAlert entry comes from the action, after the one logged by the tap.
        waitUntil(() -> serverLogs(main, "openAlert").size() == 2);
    }

    @Test
    public void alertsShowOnlyWhatTheyAskAndOthersAreDropped() throws Exception {
        // Index 3 holds the value of "v", which the next lines change; showImg and showMarketBtn
        // are left out.
        String[] alert = {"act", "alert", "v", "1", "seq", "1", "wSeq", "2", "name", "Kettle", "price", "1500", "wName", "Kitchen",
                "image", "https://api.service.example/img/x_1.png", "service", "fril", "itemid", "f1"};
        // The same alert sent from a topic is dropped.
        assertEquals(0, push("/topics/all", alert).size());
        alert[3] = "0";
        // A version of 0 is dropped.
        assertEquals(0, push(SENDER, alert).size());
        // An unknown act is dropped.
        assertEquals(0, push(SENDER, "act", "unknown").size());
        alert[3] = "2";
        // Since none of the three earlier pushes posted anything, index 0 is this alert.
        Notification plain = push(SENDER, alert).get(0);
        assertEquals("Kettle", title(plain));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        // With no showMarketBtn, actions is null rather than an empty array.
        assertNull(plain.actions);
    }

    @Test
    public void newsAndCheckPushesPostTheirNotifications() throws Exception {
        Notification news = push(SENDER, "act", "news", "title", "お知らせ", "msg", "新しい機能を追加しました").get(0);
        assertEquals("お知らせ", title(news));
        assertEquals("新しい機能を追加しました", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Leaving the channel id unchecked would hide the notification on newer Android, since
        // Android 8 requires a channel.
        assertNotNull(news.getChannelId()); // shown on Android 8 and later
        assertNotNull(manager().getNotificationChannel(news.getChannelId()));

        // push returns the whole shade, news included, so the loop looks for any notification with
        // the check title on a channel that exists instead of taking index 0.
        boolean checkShown = false;
        for (Notification n : push(SENDER, "act", "check")) {
            checkShown |= "商品名TEST".equals(title(n)) && manager().getNotificationChannel(n.getChannelId()) != null;
        }
        assertTrue(checkShown);
    }

    @Test
    public void aNewTokenReplacesThePreviousOneOnTheServerAndDeletingTheIdMakesANewOne() throws Exception {
        MainActivity main = startApp();
        // mine is the suffix the server stores after a token, "=device:" plus this install's
        // device id, so a match on token plus mine shows the token is bound to this device.
        String first = "token-" + UUID.randomUUID(), second = "token-" + UUID.randomUUID(), mine = "=device:" + UserPrefs.getDeviceId(main);
        MyFirebaseInstanceIDService ids = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        offMain(() -> ids.onNewToken(first));
        waitUntil(() -> server("deviceTokens").contains(first + mine));
        offMain(() -> ids.onNewToken(second));
        // The second token replaces the first: the first no longer appears anywhere in the record.
        waitUntil(() -> server("deviceTokens").contains(second + mine) && !server("deviceTokens").contains(first));
        assertEquals(second, UserPrefs.getDeviceToken(main));
        assertNull(ShadowToast.getLatestToast());

        // The instance token is read before deletion so a change can be detected.
        String id = FirebaseInstanceId.getInstance().getToken();
        // Runs the delete-token service once, with flags 0 and start id 1.
        Robolectric.buildIntentService(MyFirebaseDeleteTokenService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(() -> !id.equals(FirebaseInstanceId.getInstance().getToken()));
    }
}
