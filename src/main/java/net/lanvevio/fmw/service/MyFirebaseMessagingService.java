/*
 * Handles incoming FCM data messages and turns them into system notifications. Messages from a
 * topic are ignored, and all others are dispatched on the act key to an alert, news or check
 * notification. Alerts whose version is 0, or that have no v key, are dropped. Any other version
 * shows the notification and then reports the query through ActionRequester. All three builders
 * increment the shared static notificationId before posting, so while the process lives each
 * notification gets a new ID and does not replace an earlier one. On Android O and later each
 * builder also creates the default channel before posting.
 */
package net.lanvevio.fmw.service;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Strings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

import net.lanvevio.fmw.ItemActivity;
import net.lanvevio.fmw.ItemStepActivity;
import net.lanvevio.fmw.R;
import net.lanvevio.fmw.util.ItemUtils;

/**
 * Push メッセージ受信時の処理。Notification を発行する。
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	// 通知ごとに加算する通知 ID
    private static int notificationId = 200000;
    private static Long lastSeq = 0L;
    private Long pendingSeq = 0L;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // The data map holds only strings. Numeric fields such as v, seq, wSeq and price are
        // parsed here or in the alert builder, and a non-numeric value throws
        // NumberFormatException out of this method.
        Map<String, String>dateMap = message.getData();
        // The act value selects the notification type, and any other value or a missing key shows
        // nothing.
        String type = dateMap.get("act");
        String versionStr = dateMap.get("v");
        int msgVersion = 0;
        // A null, empty or blank v leaves msgVersion at 0, so the alert is skipped. A v of "2"
        // gives 2, and the alert is shown.
        if (!com.google.android.gms.common.util.Strings.isEmptyOrWhitespace(versionStr)) {
        	msgVersion = Integer.parseInt(versionStr);
        }
        
    	Log.d("MyFirebaseMsgService", "msgVersion:" + msgVersion + ", From: " + from + ", act: " + type);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        	if ("alert".equals(type)) {
        		if (0 == msgVersion) {
        			// ０の場合は何もしない
        		} else {
                    showAlertNotification(dateMap);
        			// This runs after the notification is posted, so a missing wSeq or seq makes
        			// new Long throw only once the alert is already visible. The activity argument
        			// is null because a service has none.
        			new ActionRequester().markQueryRead(MyFirebaseMessagingService.this, null, new Long(dateMap.get("wSeq")), new Long(dateMap.get("seq")));
        		}
        	} else if ("news".equals(type)) {
                showNewsNotification(dateMap);
        	} else if ("check".equals(type)) {
                showCheckNotification(dateMap);
        	}
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param dataMap data of the received FCM message.
     */
    private void showAlertNotification(Map<String, String> dataMap) {
    	
        Context context = this.getBaseContext();
        Strings.isEmptyOrWhitespace(dataMap.get("plan"));
        // Each flag is true only when Boolean.valueOf reads the value as true, which means the
        // text true in any letter case. A missing key or any other text gives false.
        boolean showImg = (null != dataMap.get("showImg") ? Boolean.valueOf(dataMap.get("showImg")) : false);
        boolean showMarketBtn = (null != dataMap.get("showMarketBtn") ? Boolean.valueOf(dataMap.get("showMarketBtn")) : false);
        
        String itemid = dataMap.get("itemid");
        String service = dataMap.get("service");
        String link = dataMap.get("link");
        // seq, wSeq and price must be present and numeric, and image must be present because split
        // is called on it. Otherwise an exception is thrown here, before any notification is
        // shown.
        Long seq = new Long(dataMap.get("seq"));
        Long wseq = new Long(dataMap.get("wSeq"));
        String title = dataMap.get("name");
        Integer price = Integer.parseInt(dataMap.get("price"));
        String wName = dataMap.get("wName");
        String imageInfo = dataMap.get("image");
        
        // 複数の画像がカンマ区切りで返る可能性があるので、1枚のみ取り出す 
        String imageUrl;
        // With "a.jpg,b.jpg" the first entry a.jpg is used. Input made only of commas, such as
        // ",", splits to an empty array, so the whole string is kept.
        String imageUrls[] = imageInfo.split(",");
        if (0 < imageUrls.length) {
        	imageUrl = imageUrls[0];
        } else {
        	imageUrl = imageInfo;
        }
        
        String serviceName = ItemUtils.getServiceName(service);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
        										R.drawable.app_icon);
        // The ID advances here, before the image load, so it is used up even if a later step
        // throws.
        notificationId++;
        
    	// Lollipop and later use a different small icon resource from older versions.
    	int smallIconId = Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP ? R.drawable.appointment_reminders : R.drawable.app_icon;

        Bitmap imageBitmap = null;
        if (showImg) {
        	try {
	        	// get() loads synchronously on the calling thread. An IOException leaves
	        	// imageBitmap null, which selects the text-only layout below.
	        	imageBitmap = Picasso.get().load(imageUrl).error(R.drawable.app_icon).get();
        	} catch (IOException e) {
        		// 画像なしで通知する
        	}
        }
        NotificationCompat.Builder builder;
        final String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder is tied to the channel ID. That channel is created
            // further down, before notify, so it exists when the notification is posted.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        
        builder
            .setSmallIcon(smallIconId)
            ;
        
        // イメージ有無で切り替え
        if (null == imageBitmap) {
        	// Priority 2 is NotificationCompat.PRIORITY_MAX. The sub-text carries the formatted
        	// price and the content info carries the service name.
        	builder.setContentTitle(title)
        	.setContentText(wName)
        	.setSubText(ItemUtils.formatPrice(price))
        	.setContentInfo(serviceName)
        	.setPriority(2)	
        	.setColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        } else {
        	// With an image, the same fields get a large icon and BigPictureStyle, so the expanded
        	// view shows the picture.
        	builder.setLargeIcon(imageBitmap)
        	.setContentTitle(title)
        	.setContentText(wName)
        	.setSubText(ItemUtils.formatPrice(price))
        	.setContentInfo(serviceName)
        	.setPriority(2)	
        	.setColor(ContextCompat.getColor(context, R.color.colorAccentDark))
        	.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap));     	
        }
        
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // group登録
            String group = getResources().getString(R.string.notification_group_push);
            String groupId = getResources().getString(R.string.notification_group_push_id);
            // When a group or channel with the same ID already exists, these calls reuse it. For
            // an existing channel, Android keeps the importance already set and only updates its
            // name and description.
            manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, group));

            final String channelName = "出品速報";
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
        }
        
        final String randomStr = "someString" + System.currentTimeMillis();
        // The request code is the hash of a string that holds the current time in milliseconds.
        // Alerts posted in different milliseconds therefore get different codes, and their
        // PendingIntents do not collide. Two alerts in the same millisecond share a code, and
        // FLAG_UPDATE_CURRENT then rewrites the extras of the earlier one.
        final int randomRequestCode = randomStr.hashCode();
        // 通知タップ時に開く画面
        Intent timelineIntent = new Intent(context, ItemActivity.class);
        timelineIntent.putExtra("randomRequestCode", randomRequestCode);
        // ItemActivity receives seq as the timeline seq, wSeq as the query seq, and a flag marking
        // that it was opened from an alert notification.
        timelineIntent.putExtra("net.lanvevio.fmw.EXTRA_TIMELINE_SEQ", seq);
        timelineIntent.putExtra("net.lanvevio.fmw.EXTRA_QUERY_SEQ", wseq);
        
        timelineIntent.putExtra("net.lanvevio.fmw.EXTRA_OPEN_BY_ALERT_NOTIFICATION", true);
        
        // Starting an activity from a non-activity context such as this service requires
        // FLAG_ACTIVITY_NEW_TASK.
        timelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent timelinePendingIntent = PendingIntent.getActivity(
                context,randomRequestCode,timelineIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(timelinePendingIntent);
        
        // 7 is NotificationCompat.DEFAULT_ALL, which combines the default sound, vibration and
        // lights.
        builder.setDefaults(7);
        
        // Tapping the alert leaves it in the shade, unlike the check notification, which
        // auto-cancels.
        builder.setAutoCancel(false);
        
        if (showMarketBtn) {
            final Intent shopIntent = new Intent(context, ItemStepActivity.class);
            shopIntent.putExtra("net.lanvevio.fmw.EXTRA_TIMELINE_SEQ", seq);
            shopIntent.putExtra("net.lanvevio.fmw.EXTRA_QUERY_SEQ", wseq);
            shopIntent.putExtra("net.lanvevio.fmw.EXTRA__SERVICE", service);
            shopIntent.putExtra("net.lanvevio.fmw.EXTRA__ITEMID", itemid);
            shopIntent.putExtra("net.lanvevio.fmw.EXTRA__LINK", link);
        	// This uses the same request code as the tap intent. The two PendingIntents stay
        	// distinct because their target activities differ. Without FLAG_UPDATE_CURRENT, an existing
        	// matching PendingIntent would keep its old extras.
        	final PendingIntent shopPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, randomRequestCode, shopIntent, PendingIntent.FLAG_IMMUTABLE);
        	
        	builder.addAction(R.drawable.ic_baseline_local_grocery_store_24,
					"売り場へ行く", shopPendingIntent);                        	
        }
        
        // Both branches post under the ID taken before the image load. O and later go through the
        // platform manager, and older versions go through the compat manager.
        int NotificationID = notificationId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.notify(NotificationID, builder.build());
        } else {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(NotificationID, builder.build());
        }
    }
    
    /**
     * Posts a fixed test notification for the check action, with hard-coded title, text, price and
     * service name. dataMap is not read, and no content intent is set on the builder.
     */
    private void showCheckNotification(Map<String, String> dataMap) {
    	
    	Log.d("MyFirebaseMsgService", "showCheck");
    	
        Context context = this.getBaseContext();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
    	
    	// The icon and channel setup mirror the alert path, so the check notification looks and
    	// sounds like a real alert.
    	int smallIconId = Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP ? R.drawable.appointment_reminders : R.drawable.app_icon;
 
        NotificationCompat.Builder builder;
        final String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        
        // 動作確認用の固定値
        builder.setSmallIcon(smallIconId)
        .setLargeIcon(bitmap)
        .setContentTitle("商品名TEST")
        .setContentText("アラート名TEST")
        .setSubText(ItemUtils.formatPrice(12345))
        .setContentInfo("サービス名")
        .setPriority(2)	
        .setColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // group登録
            String group = getResources().getString(R.string.notification_group_push);
            String groupId = getResources().getString(R.string.notification_group_push_id);
            manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, group));

            final String channelName = "出品速報";
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
        }
        
        final String randomStr = "someString" + System.currentTimeMillis();
        final int randomRequestCode = randomStr.hashCode();
        Intent timelineIntent = new Intent(context, ItemActivity.class);
        timelineIntent.putExtra("randomRequestCode", randomRequestCode);
        
        builder.setDefaults(7);
        // Unlike the alert and news notifications, this one is set to cancel itself when tapped.
        builder.setAutoCancel(true);
        
        // Advanced like the others, so the check does not replace the latest alert.
        notificationId++;
        int NotificationID = notificationId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.notify(NotificationID, builder.build());
        } else {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(NotificationID, builder.build());
        }
    }
    
    /**
     * Posts a news notification with the title and msg values as its title and text. A missing key
     * gives null text rather than an exception, unlike the alert path. There is no price sub-text,
     * no image and no content intent.
     */
    private void showNewsNotification(Map<String, String> dataMap) {
    	
    	Log.d("MyFirebaseMsgService", "showNews");
    	
        Context context = this.getBaseContext();

        String title = dataMap.get("title");
        String message = dataMap.get("msg");

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        notificationId++;
        
    	int smallIconId = Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP ? R.drawable.appointment_reminders : R.drawable.app_icon;

        final String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // This builder always uses the channel constructor, whatever the Android version.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(smallIconId)
            .setLargeIcon(bitmap)
	        .setContentTitle(title)
	        .setContentText(message)
	        .setPriority(2)	
	        .setColor(ContextCompat.getColor(context, R.color.colorAccentDark))
            ;
        builder.setDefaults(7);
        builder.setAutoCancel(false);

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Here the default channel is created without first registering the notification group.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, "出品速報", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting always goes through NotificationManagerCompat here, whatever the Android
        // version.
        notificationManager.notify(notificationId, builder.build());
    }
}
