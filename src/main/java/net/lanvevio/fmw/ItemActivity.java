/*
 * Shows one marketplace item's details, taking it either from a timeline entry fetched by sequence
 * number or from serialized DTO extras in the launching intent. onCreate finds the views, blanks
 * every text field, picks the source and ends in bindItem. bindItem fills only the fields the item
 * actually has, so missing values stay blank. The item and its alert settings live in two fields
 * that bindItem, the ten thumbnail handlers, the alert editor handler and the shop handler all
 * read, and each of them checks its field for null first. When the screen is opened from an alert
 * notification with both sequence numbers, the timeline entry is also marked read.
 */
package net.lanvevio.fmw;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.TimelineListLoader;
import net.lanvevio.fmw.cache.BitmapCacheHolder;
import net.lanvevio.fmw.cache.VolleyInitializer;
import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.ItemStateDto;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.service.ActionRequester;
import net.lanvevio.fmw.service.TimelineParser;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品詳細画面。
 * IntentにタイムラインSEQが指定されている場合は該当のタイムラインにある商品を表示、
 * それ以外の場合はIntentに含まれるItemDtoを表示します。
 */
public class ItemActivity extends AppCompatActivity {

    private static String TAG = "ItemActivity";

    /**
     * Static, so every instance shares it. Each call to bindItem or loadThumbnail replaces it with
     * a loader on the app's one request queue backed by BitmapCacheHolder.instance.
     */
    private static ImageLoader imageLoader;

    // 表示する商品情報
    private ItemDetailDto item;
    // 商品の検索条件
    private UserSettingsDto itemQuery;

    // 表示項目
    // 画像
    private NetworkImageView thumbImageView;
    /**
     * onCreate fills this with exactly ten buttons in order, so index i is the button for image i.
     * bindItem reads indices 0 to 9 and relies on that count.
     */
    private List<Button> thumbButtons;

    /**
     * onCreate binds these views and starts each text view empty. alertLabelView and alertNameView
     * form the alert section that bindItem hides when there are no settings.
     */
    TextView nameView, priceView,
            descriptionView,serviceView,
            sizeView, brandView, category1View, category2View,
            category3View, tagView, nicknameView, conditionTypeView, postageTypeView,
            alertLabelView, alertNameView, dateView;
    /**
     * bindItem hides this together with the alert labels when itemQuery is null.
     */
    Button alertEditButton;

    /**
     * Shows image i of the item in the large view. i must be below getImageUrls().size(). bindItem
     * disables the buttons past the end, so a tap never reaches them. Without an item, as when
     * the timeline load found none, a tap does nothing.
     */
    private void loadThumbnail(int i) {
        // A null item means nothing has been loaded or nothing was found, so the tap is ignored
        // rather than dereferencing it.
        if (item == null) {
            return;
        }
        // The loader uses BitmapCacheHolder.instance as its Volley image cache, so an image shown
        // before can come from the cache instead of the network.
        imageLoader = new ImageLoader(VolleyInitializer.getRequestQueue(),
                BitmapCacheHolder.instance);

        // The placeholder shows while the request runs, and the error drawable replaces it if the
        // fetch fails.
        thumbImageView.setDefaultImageResId(R.drawable.loading320);
        thumbImageView.setErrorImageResId(R.drawable.noimage300g);
        // For example, tapping the third button calls this with i = 2 and shows
        // item.getImageUrls().get(2).
        thumbImageView.setImageUrl(item.getImageUrls().get(i), imageLoader);
    }

    /**
     * 商品情報に従って表示項目を設定します。
     */
    public void bindItem() {
        // With no item, a toast reports the data as broken and nothing is bound, so the blanks set
        // in onCreate remain.
        if (item == null) {
            Log.w(TAG, "item is null. something is wrong.");
            Toast.makeText(this, "この商品のデータは破損しています", Toast.LENGTH_LONG).show();
            return;
        }
        // アラート設定が取得できている場合、アラート条件セクションを表示
        // Without an alert the whole alert section is hidden. onClickGotoAlertEdit checks the same
        // field before opening the editor.
        if (itemQuery == null) {
            alertLabelView.setVisibility(View.GONE);
            alertNameView.setVisibility(View.GONE);
            alertEditButton.setVisibility(View.GONE);
        } else {
            alertNameView.setText(itemQuery.getName());
        }

        // 商品名
        if (StringUtils.isNotEmpty(item.getName())) {
            // Each text field below is written only when its value is non-empty.
            // StringUtils.isNotEmpty treats null and "" alike, so either one leaves the blank from
            // onCreate.
            nameView.setText(item.getName());
        }

        // 価格
        if (item.getPrice() != null) {
            // For example, with a formatted price P and postage type 1 the view shows P plus the
            // postage-included suffix, and with type 3 it shows P alone.
            String displayPrice = ItemUtils.formatPrice(item.getPrice());
            Log.d("postageType", String.valueOf(item.getPostageType()));
            // getPostageType() picks the suffix: 1 gives " (送料込み)" and 2 gives " (送料別)". Any other
            // value, or null, adds nothing.
            String postageSuffix = "";
            if (item.getPostageType() != null) {
                if (item.getPostageType() == 1) {
                    postageSuffix = " (送料込み)";
                } else if (item.getPostageType() == 2) {
                    postageSuffix = " (送料別)";
                }
            }

            priceView.setText(displayPrice + postageSuffix);
        }

        // 説明
        if (StringUtils.isNotEmpty(item.getDescription())) {
            descriptionView.setText(item.getDescription());
        }

        // The same service value also chooses the target app in onClickGotoShop.
        if (StringUtils.isNotEmpty(item.getService())) {
            serviceView.setText(item.getService());
        }

        // 画像
        imageLoader = new ImageLoader(VolleyInitializer.getRequestQueue(),
                BitmapCacheHolder.instance);
        // The large view first shows getThumbnailUrl(), not an entry of getImageUrls(). The thumbnail
        // buttons switch it to the list entries.
        thumbImageView.setImageUrl(item.getThumbnailUrl(), imageLoader);
        // Buttons past the end of the URL list are disabled. With 3 URLs, buttons 1 to 3 are
        // enabled and 4 to 10 are not. URLs after the tenth get no button.
        List<String> imageUrls = item.getImageUrls();
        // The bound of 10 matches the ten buttons that onCreate puts in thumbButtons.
        for (int i = 0; i < 10; i++) {
            Button b = thumbButtons.get(i);
            b.setEnabled((i < imageUrls.size()) ? true : false);
        }

        // サイズ
        if (StringUtils.isNotEmpty(item.getSizeName())) {
            sizeView.setText(item.getSizeName());
        }

        // ブランド名
        if (StringUtils.isNotEmpty(item.getBrandName())) {
            brandView.setText(item.getBrandName());
        }

        // カテゴリ１
        if (StringUtils.isNotEmpty(item.getCategoryName1())) {
            category1View.setText(item.getCategoryName1());
        }

        // カテゴリ２
        if (StringUtils.isNotEmpty(item.getCategoryName2())) {
            category2View.setText(item.getCategoryName2());
        }

        // カテゴリ３
        if (StringUtils.isNotEmpty(item.getCategoryName3())) {
            category3View.setText(item.getCategoryName3());
        }

        // タグ
        if (item.getTags() != null && item.getTags().size() > 0) {
            // Tags are joined with a comma and a space, so [a, b] becomes "a, b". A null or empty
            // list leaves the field blank.
            tagView.setText(TextUtils.join(", ", item.getTags()));
        }

        // ニックネーム
        if (StringUtils.isNotEmpty(item.getSellerName())) {
            nicknameView.setText(item.getSellerName());
        }

        // 状態
        if (item.getConditionType() != null) {
            // Condition codes 1 to 6 each map to a fixed label, running from new and unused down
            // to poor overall. Any other code leaves the field blank.
            if (item.getConditionType().equals(1)) {
                conditionTypeView.setText("新品、未使用");
            } else if (item.getConditionType().equals(2)) {
                conditionTypeView.setText("未使用に近い");
            } else if (item.getConditionType().equals(3)) {
                conditionTypeView.setText("目立った傷や汚れなし");
            } else if (item.getConditionType().equals(4)) {
                conditionTypeView.setText("やや傷や汚れあり");
            } else if (item.getConditionType().equals(5)) {
                conditionTypeView.setText("傷や汚れあり");
            } else if (item.getConditionType().equals(6)) {
                conditionTypeView.setText("全体的に状態が悪い");
            }
        }

        // 送料
        if (item.getPostageType() != null) {
            // Code 1 shows that the seller pays and code 2 that the buyer pays. Unlike the price
            // suffix, any other code shows a catch-all label here, and only null leaves the field
            // blank.
            if (item.getPostageType().equals(1)) {
                postageTypeView.setText("出品者負担");
            } else if (item.getPostageType().equals(2)) {
                postageTypeView.setText("購入者負担");
            } else {
                postageTypeView.setText("その他");
            }
        }

    }

    /**
     * Passes the alert settings to QueryFormActivity under the QUERY_DTO extra. With no settings a
     * tap does nothing.
     */
    public void onClickGotoAlertEdit(View v) {
        if (itemQuery != null) {
            Intent intent = new Intent(this, QueryFormActivity.class);
            intent.putExtra("net.lanvevio.fmw.QUERY_DTO", itemQuery);
            startActivity(intent);
        }
    }

    /**
     * Builds the item URL from getService(), getItemid() and getLink(). ItemStepActivity makes the
     * same buildItemUrl call with the values from its extras. Without an item, as before the
     * timeline load has found one, a tap does nothing.
     */
    public void onClickGotoShop(View v) {
        if (item == null) {
            return;
        }
        String service = item.getService();
        String itemid = item.getItemid();
        String link = item.getLink();
        try {
            // buildItemUrl combines the three values into the URL that the view intent opens.
            // Which app opens it depends on the handler the system finds for that URI.
            String url = ItemUtils.buildItemUrl(service, itemid, link);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing on the device handles the URI, so the toast
            // names the service's app as not installed. It is caught before the general Exception
            // because it is a subclass of it.
            Toast.makeText(this, "対象のフリマアプリ「" + service
                    + "」がインストールされていません。インストールしてから試してください。", Toast.LENGTH_LONG).show();
            Log.i(TAG, e.getMessage());
        } catch (Exception e) {
            // Any other failure, including one thrown while building or parsing the URL, gets a
            // generic toast that names the service.
            Toast.makeText(this, "対象のフリマアプリに移動できませんでした。service:"
                    + service, Toast.LENGTH_LONG).show();
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Each of the ten handlers passes its button number minus one, so onClickThumb1 shows image 0
     * and onClickThumb10 shows image 9.
     */
    public void onClickThumb1(View v) {
        loadThumbnail(0);
    }

    public void onClickThumb2(View v) {
        loadThumbnail(1);
    }

    public void onClickThumb3(View v) {
        loadThumbnail(2);
    }

    public void onClickThumb4(View v) {
        loadThumbnail(3);
    }

    public void onClickThumb5(View v) {
        loadThumbnail(4);
    }

    public void onClickThumb6(View v) {
        loadThumbnail(5);
    }

    public void onClickThumb7(View v) {
        loadThumbnail(6);
    }

    public void onClickThumb8(View v) {
        loadThumbnail(7);
    }

    public void onClickThumb9(View v) {
        loadThumbnail(8);
    }

    public void onClickThumb10(View v) {
        loadThumbnail(9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_item);

        // The back arrow only finishes this activity, returning to the previous screen.
        ImageView buttonBack = (ImageView) findViewById(R.id.imageViewBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both ad views load a default ad request, and nothing else on the screen reads them.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        AdView adView2 = (AdView) findViewById(R.id.adView2);
        adView2.loadAd(new AdRequest.Builder().build());

        Button thumbButton1 = (Button) findViewById(R.id.buttonThumb1);
        Button thumbButton2 = (Button) findViewById(R.id.buttonThumb2);
        Button thumbButton3 = (Button) findViewById(R.id.buttonThumb3);
        Button thumbButton4 = (Button) findViewById(R.id.buttonThumb4);
        Button thumbButton5 = (Button) findViewById(R.id.buttonThumb5);
        Button thumbButton6 = (Button) findViewById(R.id.buttonThumb6);
        Button thumbButton7 = (Button) findViewById(R.id.buttonThumb7);
        Button thumbButton8 = (Button) findViewById(R.id.buttonThumb8);
        Button thumbButton9 = (Button) findViewById(R.id.buttonThumb9);
        Button thumbButton10 = (Button) findViewById(R.id.buttonThumb10);
        thumbButtons = new ArrayList<>();
        thumbButtons.add(thumbButton1);
        thumbButtons.add(thumbButton2);
        thumbButtons.add(thumbButton3);
        thumbButtons.add(thumbButton4);
        thumbButtons.add(thumbButton5);
        thumbButtons.add(thumbButton6);
        thumbButtons.add(thumbButton7);
        thumbButtons.add(thumbButton8);
        thumbButtons.add(thumbButton9);
        thumbButtons.add(thumbButton10);

        nameView = (TextView) findViewById(R.id.textViewName);
        priceView = (TextView) findViewById(R.id.textViewPrice);
        dateView = (TextView) findViewById(R.id.textViewDate);
        descriptionView = (TextView) findViewById(R.id.textViewDescription);
        serviceView = (TextView) findViewById(R.id.textViewService);
        sizeView = (TextView) findViewById(R.id.textViewSize);
        brandView = (TextView) findViewById(R.id.textViewBrand);
        category1View = (TextView) findViewById(R.id.textViewCategory1);
        category2View = (TextView) findViewById(R.id.textViewCategory2);
        category3View = (TextView) findViewById(R.id.textViewCategory3);
        tagView = (TextView) findViewById(R.id.textViewTag);
        nicknameView = (TextView) findViewById(R.id.textViewNickname);
        conditionTypeView = (TextView) findViewById(R.id.textViewConditionType);
        postageTypeView  = (TextView) findViewById(R.id.textViewPostageType);
        alertLabelView = (TextView) findViewById(R.id.textViewAlertLabel);
        alertNameView= (TextView) findViewById(R.id.textViewAlertName);
        alertEditButton = (Button) findViewById(R.id.buttonAlertEdit);

        thumbImageView = (NetworkImageView) findViewById(R.id.networkImageViewThumb);

        // Every text field starts empty, so fields that bindItem skips show nothing. The whole
        // screen also shows nothing while a timeline load is pending.
        nameView.setText("");
        priceView.setText("");
        dateView.setText("");
        descriptionView.setText("");
        serviceView.setText("");
        sizeView.setText("");
        brandView.setText("");
        category1View.setText("");
        category2View.setText("");
        category3View.setText("");
        tagView.setText("");
        nicknameView.setText("");
        conditionTypeView.setText("");
        postageTypeView.setText("");

        // Both fields are reset before the source is chosen, so the null checks in bindItem and
        // the handlers hold until data arrives.
        item = null;
        itemQuery = null;

        Intent intent = getIntent();
        // Missing extras give false and -1, and the checks below treat -1 as an absent sequence
        // number.
        boolean openByAlertNotification = intent.getBooleanExtra("net.lanvevio.fmw.EXTRA_OPEN_BY_ALERT_NOTIFICATION", false);
        long timelineSeq = intent.getLongExtra("net.lanvevio.fmw.EXTRA_TIMELINE_SEQ", -1);
        long querySeq = intent.getLongExtra("net.lanvevio.fmw.EXTRA_QUERY_SEQ", -1);

        // A timeline sequence takes precedence over any DTO extras: the item is fetched and bound
        // in onResult. Otherwise the extras are bound at once.
        if (timelineSeq != -1) {
            TimelineListLoader loader = new TimelineListLoader(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onResult(JSONObject result) {
                    // A null result returns without calling bindItem, so the screen stays blank
                    // and no toast appears.
                    if (result == null) {
                        Log.w("result", "result is null.");
                        return;
                    }

                    Log.d("result", result.toString());

                    try {
                        List<ItemStateDto> allItems = new ArrayList<>();

                        // Every row is parsed, but only the first is shown. For example, three
                        // rows yield three ItemStateDto entries, and the screen uses entry 0's
                        // detail and settings.
                        JSONArray timelineRowList = result.getJSONArray("timelineRowList");
                        for (int i = 0; i < timelineRowList.length(); i++) {
                            ItemStateDto itemState = TimelineParser.parseTimeline(timelineRowList.getJSONObject(i));
                            allItems.add(itemState);
                        }

                        // With no rows, item stays null and bindItem below shows the broken-data
                        // toast.
                        if (allItems.size() > 0) {
                            ItemStateDto itemState = allItems.get(0);
                            item = itemState.getItemDetail();
                            itemQuery = itemState.getSettings();
                        }
                    } catch (JSONException e) {
                        // item is assigned only after the loop, so an error on any row leaves item
                        // and itemQuery null, and bindItem then shows the broken-data toast.
                        e.printStackTrace();
                        Log.e("result", "fail to parse json.");
                    }

                    bindItem();
                }

                @Override
                public void cancel() {

                }
            });
            loader.load(this, this, String.valueOf(timelineSeq), "1");
        } else {
            // Absent extras give null here, and a null item makes bindItem show the broken-data
            // toast.
            item = (ItemDetailDto) intent.getSerializableExtra("net.lanvevio.fmw.ITEM_DTO");
            itemQuery = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.ITEM_QUERY_DTO");
            bindItem();
        }

        // The read mark is sent only for notification launches that carry both numbers. It is sent
        // here in onCreate, not from onResult after the timeline load.
        if(openByAlertNotification) {
            if(querySeq != -1 && timelineSeq != -1) {
                new ActionRequester().markTimelineRead(this, null, querySeq, timelineSeq);
            }
        }
    }
}
