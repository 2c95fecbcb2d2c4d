/*
 * Relays a tap straight to the item in its marketplace app without showing the item screen. It
 * builds the item URL from the intent extras, opens it with a view intent, marks the timeline
 * entry read when both sequence numbers are present, and then finishes.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.util.Strings;

import net.lanvevio.fmw.service.ActionRequester;
import net.lanvevio.fmw.util.ItemUtils;

/**
 * 商品へのリダイレクトの表示をするためのActivity。
 */
public class ItemStepActivity extends AppCompatActivity {
    private static String TAG = "ItemStepActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_item_step);

        Intent intent = getIntent();
        long timelineSeq = intent.getLongExtra("net.lanvevio.fmw.EXTRA_TIMELINE_SEQ", -1);
        long querySeq = intent.getLongExtra("net.lanvevio.fmw.EXTRA_QUERY_SEQ", -1);
        String serviceName = intent.getStringExtra("net.lanvevio.fmw.EXTRA__SERVICE");
        String itemid = intent.getStringExtra("net.lanvevio.fmw.EXTRA__ITEMID");
        String link = intent.getStringExtra("net.lanvevio.fmw.EXTRA__LINK");
        Log.i(TAG, "itemid:" + itemid);

        // Service and item id must both be non-blank, while the link is passed on as is and may be
        // null. A null URL from buildItemUrl means nothing is opened.
        if (!Strings.isEmptyOrWhitespace(serviceName) && !Strings.isEmptyOrWhitespace(itemid)) {
            String url = ItemUtils.buildItemUrl(serviceName, itemid, link);
            if (url != null) {
                Uri uri = Uri.parse(url);
                Intent nextAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(nextAppIntent);
            }
        }

        // Unlike ItemActivity, no notification flag is checked here, and both sequence numbers are
        // enough.
        if(querySeq != -1 && timelineSeq != -1) {
            new ActionRequester().markTimelineRead(this, null, querySeq, timelineSeq);
        }

        // finish runs on every path, so this screen never stays open.
        finish();
    }


}
