/*
 * Shows one marketplace item, starting from the search result passed in the launching Intent and
 * then replacing it with the item's full detail from the server. onCreate fills the screen from
 * the search result and waits for the first layout pass. That pass sizes the thumbnail to a
 * square, loads the first image and starts loadItemDetail. The detail callback assigns itemDetail,
 * which the arrow buttons page through and likeItem reads. The like button swaps its icon at once
 * and sends a save or delete request, whose callback updates liked or puts the icon back. Another
 * tap target hands the item's URL to the system through an ACTION_VIEW intent.
 */
package net.lanvevio.fmw;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.LikeDeleteLoader;
import net.lanvevio.fmw.api.LikeSaveLoader;
import net.lanvevio.fmw.api.OfficialItemLoader;
import net.lanvevio.fmw.dto.LikeDto;
import net.lanvevio.fmw.dto.OfficialItemDto;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialItemActivity extends AppCompatActivity {

    /**
     * Search result read from the Intent in onCreate and never replaced; likes, the official page
     * link and the detail request all take their service, iid and itemid from it.
     */
    private OfficialSearchResultItemDto item;
    private ImageButton thumbLeftButton;
    private ImageButton thumbRightButton;
    private ImageView thumbImage;
    private ImageView soldOutImage;
    private ImageView serviceIcon;
    private TextView headerTitle;
    private TextView title;
    private TextView description;
    private TextView likeCount;
    private TextView commentCount;
    private TextView category;
    private TextView condition;
    private WebView descriptionWebView;
    private TextView shippingCost;
    private TextView nickname;
    private TextView price;
    private Button likeButton;
    /**
     * Position in itemDetail's image list that the arrows move through. The image drawn first
     * comes from the search result's imgUrl, not from list entry 0.
     */
    private int imageIndex = 0;
    /**
     * Starts false each time the activity is created and is read by the like tap to choose between
     * saving and deleting. It changes only when a response succeeds, so while a request is pending
     * it lags behind the icon already drawn.
     */
    private boolean liked = false;
    /**
     * Stays null until a detail response with status 200 arrives. The right arrow stays hidden
     * until then, so the arrow handlers only run once it is set.
     */
    private OfficialItemDto itemDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_item);

        ImageView backImageView = (ImageView) findViewById(R.id.imageViewBack);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        thumbLeftButton = (ImageButton) findViewById(R.id.imgBtnThumbLeft);
        thumbRightButton = (ImageButton) findViewById(R.id.imgBtnThumbRight);
        thumbImage = (ImageView) findViewById(R.id.networkImageViewThumb);
        soldOutImage = (ImageView) findViewById(R.id.imageViewSoldOut);
        headerTitle = (TextView) findViewById(R.id.textHeaderTitle);
        title = (TextView)findViewById(R.id.textTitle);
        description = (TextView) findViewById(R.id.textDescription);
        likeCount = (TextView) findViewById(R.id.textLikeCount);
        commentCount = (TextView) findViewById(R.id.textCommentCount);
        category = (TextView) findViewById(R.id.textCategory);
        condition = (TextView) findViewById(R.id.textCondition);
        shippingCost = (TextView) findViewById(R.id.textShippingCost2);
        nickname = (TextView) findViewById(R.id.textNickname);
        price = (TextView) findViewById(R.id.textPrice);
        serviceIcon = (ImageView) findViewById(R.id.imgServiceIcon);
        descriptionWebView = (WebView) findViewById(R.id.webViewDescription);
        likeButton = (Button)findViewById(R.id.btnLike);

        // The sold-out overlay and both arrows start hidden; the arrows stay so until
        // loadItemDetail finds at least two images.
        soldOutImage.setVisibility(View.GONE);
        thumbLeftButton.setVisibility(View.GONE);
        thumbRightButton.setVisibility(View.GONE);

        // The launching Intent must carry a serializable OfficialSearchResultItemDto under this
        // key, because item is dereferenced on the next line.
        item = (OfficialSearchResultItemDto) getIntent().getSerializableExtra("SearchTabContentsFragment$Item");
        headerTitle.setText(item.getTitle());
        title.setText(item.getTitle());
        // Description and shipping start empty. Shipping text is only ever set later when the
        // detail says freeShipping is true.
        description.setText("");
        price.setText(ItemUtils.formatPrice(item.getPrice()));
        shippingCost.setText("");
        // The sv value picks the service icon; any other value leaves the image the layout
        // defines.
        if("mercari".equals(item.getSv())){
            serviceIcon.setImageResource(R.drawable.mercari);
        } else if("fril".equals(item.getSv())){
            serviceIcon.setImageResource(R.drawable.rakuma);
        } else if("otamart".equals(item.getSv())){
            serviceIcon.setImageResource(R.drawable.otamart);
        } else if("yauc".equals(item.getSv())){
            serviceIcon.setImageResource(R.drawable.yahoo_auction_logo_300x300);
        }

        // Sold-out is a Boolean that may be null, and null counts as still for sale.
        if(item.getSoldout() != null && item.getSoldout()){
            soldOutImage.setVisibility(View.VISIBLE);
        } else{
            soldOutImage.setVisibility(View.GONE);
        }

        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layoutMain);
        // Waits for the first global layout so the main layout's measured width is known. The
        // listener removes itself first, since the requestLayout calls below trigger further
        // layout passes that would otherwise run this block and loadItemDetail again.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Below Jelly Bean only the older removal method exists; both calls do the same
                // thing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int mainWidth = mainLayout.getMeasuredWidth();
                int mainHeight = mainLayout.getMeasuredHeight();
                Log.d("OfficialItemActivity", "mainWidth:" + mainWidth + " mainHeight:" + mainHeight);
                // The thumbnail and the sold-out overlay become a square as wide as the main
                // layout, for example 1080x1080 px on a 1080 px layout, so the overlay covers the
                // image exactly.
                thumbImage.getLayoutParams().height = mainWidth;
                thumbImage.getLayoutParams().width = mainWidth;
                thumbImage.requestLayout();
                soldOutImage.getLayoutParams().height = mainWidth;
                soldOutImage.getLayoutParams().width = mainWidth;
                soldOutImage.requestLayout();
                Picasso.get().load(item.getImgUrl())
                        .into(thumbImage);
                // The detail request starts only after the first layout, so its response fills
                // views that are already sized.
                loadItemDetail();
            }
        });

        thumbRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward and clamps at the last image. With three images at index 1, the
                // index becomes 2 and entry 2 is loaded. Since 3 == 2 + 1, the right arrow hides,
                // and the left arrow shows because the index is at least 1.
                imageIndex = imageIndex + 1;
                if(itemDetail.getImgUrlList().size() >= (imageIndex + 1)){
                    String imgUrl = itemDetail.getImgUrlList().get(imageIndex);
                    Picasso.get().load(imgUrl)
                            .into(thumbImage);
                } else {
                    imageIndex = itemDetail.getImgUrlList().size() - 1;
                }
                // The right arrow hides at the last image, or when there are fewer than two images
                // to page through.
                if(itemDetail.getImgUrlList().size() == (imageIndex + 1) || itemDetail.getImgUrlList().size() < 2){
                    thumbRightButton.setVisibility(View.GONE);
                } else{
                    thumbRightButton.setVisibility(View.VISIBLE);
                }
                if(imageIndex >= 1){
                    thumbLeftButton.setVisibility(View.VISIBLE);
                } else{
                    thumbLeftButton.setVisibility(View.GONE);
                }
            }
        });

        thumbLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back and clamps at 0. With three images at index 2, entry 1 is loaded, and
                // both arrows stay visible because 1 is neither the first nor the last index.
                imageIndex = imageIndex - 1;
                if(imageIndex < 0){
                    imageIndex = 0;
                }
                String imgUrl = itemDetail.getImgUrlList().get(imageIndex);
                Picasso.get().load(imgUrl)
                        .into(thumbImage);
                if(imageIndex == 0){
                    thumbLeftButton.setVisibility(View.GONE);
                } else{
                    thumbLeftButton.setVisibility(View.VISIBLE);
                }
                if(itemDetail.getImgUrlList().size() == (imageIndex + 1)){
                    thumbRightButton.setVisibility(View.GONE);
                } else{
                    thumbRightButton.setVisibility(View.VISIBLE);
                }

            }
        });

        LinearLayout gotoOfficialItemLayout = (LinearLayout)findViewById(R.id.layoutGotoOfficialItemPage);
        gotoOfficialItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOfficialPage();
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped before the request for immediate feedback, and the callbacks
                // restore it on failure. Bounds are set to 60x60 px because setCompoundDrawables
                // draws with the drawable's own bounds.
                if(liked){
                    Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp);
                    drawable.setBounds( 0, 0, 60, 60 );
                    likeButton.setCompoundDrawables( drawable, null, null, null );
                    //すでにいいね済みなのでアンライク
                    unlikeItem();
                } else{
                    //いいねしていないのでいいね。
                    Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_favorite_black_24dp);
                    drawable.setBounds( 0, 0, 60, 60 );
                    likeButton.setCompoundDrawables( drawable, null, null, null );
                    likeItem();
                }
            }
        });

        // Loads the banner ad with a default request.
        AdView adView;
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Sends a delete for this item, keyed by the search result's iid and service. liked becomes
     * false only on a status 200 response; a null result or any other status restores the filled
     * icon drawn before the tap.
     */
    public void unlikeItem(){
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onResult(JSONObject result) {
                // A null result means the loader produced no usable response. The filled icon is
                // restored because the tap already showed the empty one.
                if (result == null) {
                    Log.w("OfficialItemActivity", "result is null");
                    showLikeIcon(R.drawable.ic_favorite_black_24dp);
                    Toast.makeText(OfficialItemActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());
                    try {
                        // The status is read with getString, so a numeric 200 in the JSON also
                        // matches the string "200". Any other status puts the liked icon back and
                        // shows the server's errorMessage. If that key is absent, the
                        // JSONException is caught and only printed.
                        if (!"200".equals(result.getString("status"))) {
                            showLikeIcon(R.drawable.ic_favorite_black_24dp);
                            Toast.makeText(OfficialItemActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            //ステータスが200の場合は成功
                            if(result.has("status") && result.getInt("status") == 200){
                                liked = false;
                            } else {
                                //解除できなかったのでいいね済みのアイコンに戻す
                                Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_favorite_black_24dp);
                                drawable.setBounds( 0, 0, 60, 60 );
                                likeButton.setCompoundDrawables( drawable, null, null, null );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };
        // The delete request carries only the item id and service; the save request in likeItem
        // carries more fields.
        LikeDeleteLoader asyncLoader = new LikeDeleteLoader(callback);
        LikeDto dto = new LikeDto();
        dto.setItemid(item.getIid());
        dto.setService(item.getSv());
        asyncLoader.start(dto, this, OfficialItemActivity.this);
    }

    /**
     * Builds the item URL from the search result's service, iid and itemid, and lets the system
     * pick a handler. ActivityNotFoundException means nothing on the device handles the URI, and
     * the toast reports this as the service's app not being installed. Any other exception, such
     * as one from building or parsing the URL, gets a generic toast naming the service.
     */
    public void openOfficialPage(){
        String service = item.getSv();
        String iid = item.getIid();
        String srcitemid = item.getItemid();
        try {
            Uri uri = Uri.parse(ItemUtils.buildItemUrl(service, iid, srcitemid));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            Toast.makeText(OfficialItemActivity.this, "対象のフリマアプリ「" + service + "」がインストールされていません。インストールしてから試してください。", Toast.LENGTH_LONG).show();
            Log.i("OfficialItemActivity", e.getMessage());
        } catch (Exception e){
            Toast.makeText(OfficialItemActivity.this, "対象のフリマアプリに移動できませんでした。service:"+service, Toast.LENGTH_LONG).show();
            Log.i("OfficialItemActivity", e.getMessage());
        }
    }

    /**
     * Fetches the full item by service and iid and fills the screen from it. This is the only
     * place itemDetail is assigned; the thumbnail paging depends on it and likeItem reads it.
     */
    public void loadItemDetail(){
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onResult(JSONObject result) {
                // On a null result the screen keeps the search-result values, itemDetail stays
                // null and the arrows stay hidden.
                if (result == null) {
                    Log.w("OfficialItemActivity", "result is null");
                    Toast.makeText(OfficialItemActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());
                    try {
                        // A non-200 status shows the server's errorMessage and leaves itemDetail
                        // null.
                        if (!"200".equals(result.getString("status"))) {
                            Toast.makeText(OfficialItemActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            // itemDetail is assigned before its fields are copied. Each field is
                            // copied only when its key is present, so absent keys leave nulls. A
                            // present key whose value has the wrong type throws a JSONException,
                            // caught below, which leaves itemDetail partly filled and the views
                            // not updated from it.
                            JSONObject jsonItem = result.getJSONObject("item");
                            itemDetail = new OfficialItemDto();
                            if(jsonItem.has("brand")){
                                itemDetail.setBrand(jsonItem.getString("brand"));
                            }
                            if(jsonItem.has("commentCount")){
                                itemDetail.setCommentCount(jsonItem.getInt("commentCount"));
                            }
                            if(jsonItem.has("created")){
                                itemDetail.setCreated(jsonItem.getInt("created"));
                            }
                            if(jsonItem.has("description")){
                                itemDetail.setDescription(jsonItem.getString("description"));
                            }
                            if(jsonItem.has("freeShipping")){
                                itemDetail.setFreeShipping(jsonItem.getBoolean("freeShipping"));
                            }
                            if(jsonItem.has("iid")){
                                itemDetail.setIid(jsonItem.getString("iid"));
                            }
                            if(jsonItem.has("imgUrlList")){
                                // The array's order becomes the paging order that imageIndex steps
                                // through.
                                JSONArray jsonArray = jsonItem.getJSONArray("imgUrlList");
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add((String) jsonArray.get(i));
                                }
                                itemDetail.setImgUrlList(list);
                            }
                            if(jsonItem.has("itemid")){
                                itemDetail.setItemid(jsonItem.getString("itemid"));
                            }
                            if(jsonItem.has("itemUrl")){
                                itemDetail.setItemUrl(jsonItem.getString("itemUrl"));
                            }
                            if(jsonItem.has("likeCount")){
                                itemDetail.setLikeCount(jsonItem.getInt("likeCount"));
                            }
                            if(jsonItem.has("nickname")){
                                itemDetail.setNickname(jsonItem.getString("nickname"));
                            }
                            if(jsonItem.has("price")){
                                itemDetail.setPrice(jsonItem.getInt("price"));
                            }
                            if(jsonItem.has("quality")){
                                itemDetail.setQuality(jsonItem.getString("quality"));
                            }
                            if(jsonItem.has("size")){
                                itemDetail.setSize(jsonItem.getString("size"));
                            }
                            if(jsonItem.has("soldout")){
                                itemDetail.setSoldout(jsonItem.getBoolean("soldout"));
                            }
                            if(jsonItem.has("sv")){
                                itemDetail.setSv(jsonItem.getString("sv"));
                            }
                            if(jsonItem.has("title")){
                                itemDetail.setTitle(jsonItem.getString("title"));
                            }
                            if(jsonItem.has("updated")){
                                itemDetail.setUpdated(jsonItem.getInt("updated"));
                            }

                            // Title, description and price are set from the detail without checks.
                            // The like count, comment count, condition and nickname below keep
                            // their previous text when the detail lacks them.
                            headerTitle.setText(itemDetail.getTitle());
                            title.setText(itemDetail.getTitle());
                            description.setText(itemDetail.getDescription());
                            price.setText(ItemUtils.formatPrice(itemDetail.getPrice()));

                            if(itemDetail.getLikeCount() != null) likeCount.setText(String.valueOf(itemDetail.getLikeCount()));
                            if(itemDetail.getCommentCount() != null) commentCount.setText(String.valueOf(itemDetail.getCommentCount()));
                            if(itemDetail.getQuality() != null) condition.setText(itemDetail.getQuality());
                            if(itemDetail.getNickname() != null) nickname.setText(itemDetail.getNickname());
                            if(itemDetail.getFreeShipping() != null && itemDetail.getFreeShipping()){
                                shippingCost.setText("（送料込み）");
                            }
                            // Shows the right arrow only when there is a second image to go to;
                            // the left arrow appears once the user pages forward.
                            if(itemDetail.getImgUrlList().size() >= 2) thumbRightButton.setVisibility(View.VISIBLE);
                            // Descriptions from this service are rendered as HTML in the WebView
                            // with JavaScript disabled, and the plain TextView is hidden; other
                            // services use the plain text.
                            if("yauc".equals(itemDetail.getSv())) {
                                description.setVisibility(View.GONE);
                                descriptionWebView.setVisibility(View.VISIBLE);
                                descriptionWebView.getSettings().setJavaScriptEnabled(false);

                                //3桁または4桁の数字で指定された"TABLE WIDTH"を"100%"にする。
                                String html = itemDetail.getDescription().replaceAll("TABLE WIDTH="+"[0-9]{3,4}", "TABLE WIDTH=100%");
                                // The regex replace above is case-sensitive, so "TABLE WIDTH=800"
                                // becomes "TABLE WIDTH=100%" while a lowercase attribute is left
                                // as it is. The HTML is loaded with empty base and history URLs.
                                descriptionWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                            } else{
                                description.setVisibility(View.VISIBLE);
                                descriptionWebView.setVisibility(View.GONE);
                            }
                            // The overlay now follows the detail's flag instead of the search
                            // result's; a null flag hides it.
                            if(Boolean.TRUE.equals(itemDetail.getSoldout())){
                                soldOutImage.setVisibility(View.VISIBLE);
                            } else{
                                soldOutImage.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };
        // The activity is passed as both arguments the loader takes; the request is keyed by the
        // search result's service and iid.
        OfficialItemLoader asyncLoader = new OfficialItemLoader(callback);
        asyncLoader.load(OfficialItemActivity.this, OfficialItemActivity.this, item.getSv(), item.getIid());
    }

    /**
     * Saves a like using the search result's title, image and price together with the sold-out
     * state from the detail, or from the search result until the detail has arrived.
     */
    public void likeItem(){
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onResult(JSONObject result) {
                // A null result restores the empty icon, since the tap already drew the filled
                // one.
                if (result == null) {
                    Log.w("OfficialItemActivity", "result is null");
                    showLikeIcon(R.drawable.ic_favorite_border_black_24dp);
                    Toast.makeText(OfficialItemActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());
                    try {
                        if (!"200".equals(result.getString("status"))) {
                            showLikeIcon(R.drawable.ic_favorite_border_black_24dp);
                            Toast.makeText(OfficialItemActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            // Success needs both status 200 and a "like" key in the response. With
                            // status 200 but no "like" key, the icon is reverted and liked stays
                            // false.
                            if(result.has("like")) {
                                //likeオブジェクトがあればいいね済み
                                liked = true;
                            }
                            else {
                                //likeオブジェクトがないのでいいねしていないアイコンに戻す
                                Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp);
                                drawable.setBounds( 0, 0, 60, 60 );
                                likeButton.setCompoundDrawables( drawable, null, null, null );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };
        // The saved like takes its id, service, title, image and price from the search result, not
        // the detail.
        LikeSaveLoader asyncLoader = new LikeSaveLoader(callback);
        LikeDto dto = new LikeDto();
        dto.setItemid(item.getIid());
        dto.setService(item.getSv());
        dto.setTitle(item.getTitle());
        dto.setImgUrl(item.getImgUrl());
        dto.setPrice(item.getPrice());
        // Status 2 marks a sold-out item and 1 one still for sale. The detail's flag is used once
        // it has arrived, the search result's before that; a null flag counts as for sale.
        Boolean soldout = itemDetail != null ? itemDetail.getSoldout() : item.getSoldout();
        dto.setSalesStatus(Boolean.TRUE.equals(soldout) ? 2 : 1);
        asyncLoader.start(dto, this, OfficialItemActivity.this);
    }

    /**
     * Puts the like button's icon back after a failed request, at the same 60x60 px as the taps
     * draw it.
     */
    private void showLikeIcon(int drawableId) {
        Drawable drawable = getApplicationContext().getResources().getDrawable(drawableId);
        drawable.setBounds( 0, 0, 60, 60 );
        likeButton.setCompoundDrawables( drawable, null, null, null );
    }
}
