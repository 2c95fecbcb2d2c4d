/*
 * Turns a search form into a UserSettingsDto, then either opens a preview of results or saves the
 * search to a server as a new or updated entry. onCreate binds the views and sets the defaults:
 * every service and condition box checked, free shipping off. When the launching intent carries a
 * DTO under the QUERY_DTO key, onCreate fills the form from it and sets update mode.
 * onClickPreview and onClickSaveSearch each read the form the same way into a fresh DTO, covering
 * normalized keyword strings, optional int prices, the comma-joined keys of unchecked services and
 * the constants of checked conditions. Preview hands the DTO to OrgSearchResultActivity. Saving
 * names the DTO and runs SearchUpdateTask with the stored seq in update mode or SearchRegisterTask
 * otherwise, then opens CompleteActivity when the reply status is "200".
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.SearchRegisterTask;
import net.lanvevio.fmw.api.SearchUpdateTask;
import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFormActivity extends AppCompatActivity {

    /**
     * Outer reference for the anonymous callbacks below, which pass it as the Context for Toast
     * and Intent; inside a callback a plain this would be the callback object, not the activity.
     */
    private SearchFormActivity activity = this;

    private EditText keywordsEdit;
    private EditText keywordsExcludeEdit;
    private EditText nicknameEdit;
    private EditText nicknameExcludeEdit;
    private EditText priceMinEdit;
    private EditText priceMaxEdit;
    /**
     * A service box left checked keeps that service in the search. The click handlers add a
     * service's key to the excluded list only when its box is unchecked, and onCreate unchecks the
     * boxes named in a stored exclusion list.
     */
    private CheckBox excludeMercariCheck;
    private CheckBox excludeFrilCheck;
    private CheckBox excludeRakumaCheck;
    private CheckBox excludeOtamartCheck;
    private CheckBox excludeZozoFCheck;
    private CheckBox excludeTicketcampCheck;
    private CheckBox excludeShoppiesCheck;
    private CheckBox excludeYaucCheck;
    private CheckBox excludePaypayCheck;
    private CheckBox excludeBukumaCheck;
    private CheckBox excludeMonoqnCheck;
    /**
     * Condition boxes 1 to 6 map in order to ITEM_CONDITION_NEW, LIKE_NEW, NO_VISIBLE_DAMAGE,
     * SLIGHT_DAMAGE, DAMAGED and POOR, both when building the DTO and when restoring it in
     * onCreate.
     */
    private CheckBox itemStatusCheck1;
    private CheckBox itemStatusCheck2;
    private CheckBox itemStatusCheck3;
    private CheckBox itemStatusCheck4;
    private CheckBox itemStatusCheck5;
    private CheckBox itemStatusCheck6;
    private CheckBox freeShippingCheck;
    private Button saveSearchButton;
    /**
     * Assigned on both branches of onCreate: true when the intent carried a DTO to edit, false
     * otherwise. onClickSaveSearch unboxes it to choose between the update and register tasks.
     */
    private Boolean updateMode;
    /**
     * The DTO being edited. It is assigned only in update mode, where its seq identifies the saved
     * search to overwrite.
     */
    private UserSettingsDto queryDto;
    /**
     * Hidden by onCreate, shown by a save task's onStart, and hidden again by that task's onResult
     * or cancel.
     */
    private ProgressBar progressBar;
    private LinearLayout keywordLayout;
    private LinearLayout exclusionLayout;

    /**
     * Reads the form into a preview-type DTO and opens OrgSearchResultActivity with it; nothing is
     * sent to the server here. If a price overflows int, it shows a toast and returns without
     * navigating.
     */
    public void onClickPreview(View v) {

        UserSettingsDto dto = new UserSettingsDto();
        dto.setSearchType(UserSettingsDto.SEARCH_TYPE_PREVIEW);
        String keywords = keywordsEdit.getText().toString();
        String keywordExcludes = keywordsExcludeEdit.getText().toString();

        // keywordsは Full-width Vertical Bar を Vertical Bar に置き換える
        keywords = keywords.replace("｜", "|");
        // keywordsの Full-width Space を Single Blank Space に置き換える
        keywords = keywords.replace("　", " ");
        // 2つ以上の連続した Single Blank Space を Single Blank Space に置き換える
        keywords = keywords.replaceAll(" {2,}", " ");
        // keywordsの前後のSpaceを取り除く
        keywords = keywords.trim();
        // keywordsの間のSpaceをKomma(,)に置き換える
        keywords =  keywords.replaceAll(" ", ",");

        // keywordsExcludesは Full-width Space を Single Blank Space に置き換える
        keywordExcludes = keywordExcludes.replace("　", " ");
        // 2つ以上の連続した Single Blank Space を Single Blank Space に置き換える
        keywordExcludes = keywordExcludes.replaceAll(" {2,}", " ");
        // keywordExcludesの前後のSingle Blank Spaceを取り除く
        keywordExcludes = keywordExcludes.trim();
        // keywordsExcludesの間のSingle Blank SpaceをVertical Bar(|)に置き換える
        keywordExcludes =  keywordExcludes.replaceAll(" ", "\\|");

        dto.setKws(keywords);
        dto.setKwes(keywordExcludes);
        // Nicknames go into the DTO exactly as typed, with no space or bar conversion.
        dto.setNickname(nicknameEdit.getText().toString());
        dto.setNicknameExs(nicknameExcludeEdit.getText().toString());
        // The price stays null unless the guard on the text passes. Digits past the int range,
        // which Integer.valueOf does not accept, are refused with a message.
        try {
            Integer priceMin = null;
            // isDigits is false for an empty field and for text with a sign, point or space, so
            // "", "-5" and "1.5" leave the price null with no message. "99999999999" passes this
            // check and then overflows Integer.valueOf, which lands in the catch.
            if (org.apache.commons.lang3.math.NumberUtils.isDigits(priceMinEdit.getText().toString())) {
                priceMin = Integer.valueOf(priceMinEdit.getText().toString());
            }
            dto.setPmin(priceMin);
            Integer priceMax = null;
            if (org.apache.commons.lang3.math.NumberUtils.isDigits(priceMaxEdit.getText().toString())) {
                priceMax = Integer.valueOf(priceMaxEdit.getText().toString());
            }
            dto.setPmax(priceMax);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "価格は2147483647までの数字で入力してください", Toast.LENGTH_LONG).show();
            return;
        }
        // Collects the keys of services whose box is unchecked, in a fixed order; unchecking only
        // Fril and Yauc gives "fril,yauc". With every box checked the list is empty and the field
        // is set to null rather than to an empty string.
        List<String> excludeServices = new ArrayList<>();
        if (!excludeMercariCheck.isChecked()) {
            excludeServices.add("mercari");
        }
        if (!excludeFrilCheck.isChecked()) {
            excludeServices.add("fril");
        }
        if (!excludeRakumaCheck.isChecked()) {
            excludeServices.add("rakuma");
        }
        if (!excludeOtamartCheck.isChecked()) {
            excludeServices.add("otamart");
        }
        if (!excludeZozoFCheck.isChecked()) {
            excludeServices.add("zozo-f");
        }
        if (!excludeTicketcampCheck.isChecked()) {
            excludeServices.add("ticketcamp");
        }
        if (!excludeShoppiesCheck.isChecked()) {
            excludeServices.add("shoppies");
        }
        if (!excludeYaucCheck.isChecked()) {
            excludeServices.add("yauc");
        }
        if (!excludePaypayCheck.isChecked()) {
            excludeServices.add("paypay");
        }
        if (!excludeBukumaCheck.isChecked()) {
            excludeServices.add("bukuma");
        }
        if (!excludeMonoqnCheck.isChecked()) {
            excludeServices.add("monoqn");
        }
        if (excludeServices.size() > 0) {
            dto.setExcludeServices(TextUtils.join(",", excludeServices));
        } else {
            dto.setExcludeServices(null);
        }
        // Collects the constants of the checked condition boxes, comma-joined in box order. With
        // none checked the field is null, which onCreate later reads back as all six boxes
        // checked.
        List<String> itemStatuses = new ArrayList<>();
        if (itemStatusCheck1.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_NEW.toString());
        }
        if (itemStatusCheck2.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_LIKE_NEW.toString());
        }
        if (itemStatusCheck3.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_NO_VISIBLE_DAMAGE.toString());
        }
        if (itemStatusCheck4.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_SLIGHT_DAMAGE.toString());
        }
        if (itemStatusCheck5.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_DAMAGED.toString());
        }
        if (itemStatusCheck6.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_POOR.toString());
        }
        if (itemStatuses.size() > 0) {
            dto.setItemStatuses(TextUtils.join(",", itemStatuses));
        } else {
            dto.setItemStatuses(null);
        }
        // Unchecked, free shipping is left as the new DTO holds it, not set here.
        if (freeShippingCheck.isChecked()) {
            dto.setFreeShipping(AppConstants.FREE_SHIPPING_ON);
        }

        // The DTO travels under the QUERY_DTO extra key, the same key onCreate reads with
        // getSerializableExtra.
        Intent intent = new Intent(this, OrgSearchResultActivity.class);
        intent.putExtra("net.lanvevio.fmw.QUERY_DTO", dto);
        startActivity(intent);
    }

    /**
     * Builds the DTO as onClickPreview does, but without the preview search type, then names it
     * and sends it to the server. The chosen task reports back through its callback, which toggles
     * the progress bar and save button and opens CompleteActivity when the status is "200".
     */
    public void onClickSaveSearch(View v) {

        UserSettingsDto dto = new UserSettingsDto();
        String keywords = keywordsEdit.getText().toString();
        String keywordExcludes = keywordsExcludeEdit.getText().toString();

        // keywordsは Full-width Vertical Bar を Vertical Bar に置き換える
        keywords = keywords.replace("｜", "|");
        // keywordsの Full-width Space を Single Blank Space に置き換える
        keywords = keywords.replace("　", " ");
        // 2つ以上の連続した Single Blank Space を Single Blank Space に置き換える
        keywords = keywords.replaceAll(" {2,}", " ");
        // keywordsの前後のSpaceを取り除く
        keywords = keywords.trim();
        // keywordsの間のSpaceをKomma(,)に置き換える
        keywords =  keywords.replaceAll(" ", ",");

        // keywordsExcludesは Full-width Space を Single Blank Space に置き換える
        keywordExcludes = keywordExcludes.replace("　", " ");
        // 2つ以上の連続した Single Blank Space を Single Blank Space に置き換える
        keywordExcludes = keywordExcludes.replaceAll(" {2,}", " ");
        // keywordExcludesの前後のSingle Blank Spaceを取り除く
        keywordExcludes = keywordExcludes.trim();
        // keywordsExcludesの間のSingle Blank SpaceをVertical Bar(|)に置き換える
        keywordExcludes =  keywordExcludes.replaceAll(" ", "\\|");

        // The form-to-DTO steps from here through free shipping repeat those in onClickPreview, so
        // the preview and the saved search receive the same values for the same form.
        dto.setKws(keywords);
        dto.setKwes(keywordExcludes);
        dto.setNickname(nicknameEdit.getText().toString());
        dto.setNicknameExs(nicknameExcludeEdit.getText().toString());
        try {
            Integer priceMin = null;
            // An out-of-range price returns from the catch before any task is created, so no
            // request is sent.
            if (org.apache.commons.lang3.math.NumberUtils.isDigits(priceMinEdit.getText().toString())) {
                priceMin = Integer.valueOf(priceMinEdit.getText().toString());
            }
            dto.setPmin(priceMin);
            Integer priceMax = null;
            if (org.apache.commons.lang3.math.NumberUtils.isDigits(priceMaxEdit.getText().toString())) {
                priceMax = Integer.valueOf(priceMaxEdit.getText().toString());
            }
            dto.setPmax(priceMax);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "価格は2147483647までの数字で入力してください", Toast.LENGTH_LONG).show();
            return;
        }
        List<String> excludeServices = new ArrayList<>();
        if (!excludeMercariCheck.isChecked()) {
            excludeServices.add("mercari");
        }
        if (!excludeFrilCheck.isChecked()) {
            excludeServices.add("fril");
        }
        if (!excludeRakumaCheck.isChecked()) {
            excludeServices.add("rakuma");
        }
        if (!excludeOtamartCheck.isChecked()) {
            excludeServices.add("otamart");
        }
        if (!excludeZozoFCheck.isChecked()) {
            excludeServices.add("zozo-f");
        }
        if (!excludeTicketcampCheck.isChecked()) {
            excludeServices.add("ticketcamp");
        }
        if (!excludeShoppiesCheck.isChecked()) {
            excludeServices.add("shoppies");
        }
        if (!excludeYaucCheck.isChecked()) {
            excludeServices.add("yauc");
        }
        if (!excludePaypayCheck.isChecked()) {
            excludeServices.add("paypay");
        }
        if (!excludeBukumaCheck.isChecked()) {
            excludeServices.add("bukuma");
        }
        if (!excludeMonoqnCheck.isChecked()) {
            excludeServices.add("monoqn");
        }
        if (excludeServices.size() > 0) {
            dto.setExcludeServices(TextUtils.join(",", excludeServices));
        } else {
            dto.setExcludeServices(null);
        }
        // itemStatuses check
        List<String> itemStatuses = new ArrayList<>();
        if (itemStatusCheck1.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_NEW.toString());
        }
        if (itemStatusCheck2.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_LIKE_NEW.toString());
        }
        if (itemStatusCheck3.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_NO_VISIBLE_DAMAGE.toString());
        }
        if (itemStatusCheck4.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_SLIGHT_DAMAGE.toString());
        }
        if (itemStatusCheck5.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_DAMAGED.toString());
        }
        if (itemStatusCheck6.isChecked()) {
            itemStatuses.add(AppConstants.ITEM_CONDITION_POOR.toString());
        }
        if (itemStatuses.size() > 0) {
            dto.setItemStatuses(TextUtils.join(",", itemStatuses));
        } else {
            dto.setItemStatuses(null);
        }
        if (freeShippingCheck.isChecked()) {
            dto.setFreeShipping(AppConstants.FREE_SHIPPING_ON);
        }

        // The name comes from ItemUtils.buildItemSummary of the finished DTO. When that is null or
        // empty, the fallback is the "新規検索 " prefix followed by a yyyy/MM/dd HH:mm:ss timestamp.
        String userSettingsSummary = ItemUtils.buildItemSummary(dto);
        if (org.apache.commons.lang3.StringUtils.isEmpty(userSettingsSummary)) {
            // サマリが取得できなかった場合はデフォルトのキーワードを入れる。
            String defTitle = "新規検索 ";
            // SimpleDateFormat uses the device clock and default time zone; HH is the 24-hour
            // hour, and two fallback titles differ only if made in different seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String dateTimeStr = sdf.format(new Date());
            defTitle += dateTimeStr;
            userSettingsSummary = defTitle;
        }
        // The summary or fallback title is stored through setName and always holds a value
        // before either task starts.
        dto.setName(userSettingsSummary);

        // updateMode is only true when onCreate received a QUERY_DTO, so queryDto is set here. The
        // stored seq is copied over so the server updates that entry instead of creating a new
        // one.
        if (updateMode) {
            dto.setSeq(queryDto.getSeq());
            // onStart shows the progress bar and disables the save button, so the button cannot be
            // pressed again until the request ends. onResult and cancel both hide the bar and
            // re-enable the button, so either way out of the request restores the form.
            SearchUpdateTask searchUpdateTask = new SearchUpdateTask(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    saveSearchButton.setEnabled(false);
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onResult(JSONObject result) {
                    progressBar.setVisibility(View.GONE);
                    saveSearchButton.setEnabled(true);

                    // A null result skips the JSON handling and shows the generic communication or
                    // server error toast below.
                    if (result != null) {
                        Log.d("result", result.toString());
                        try {
                            // Any status other than "200" shows the server's errorMessage. If
                            // status or errorMessage is absent, getString throws JSONException,
                            // which ends in the generic error toast.
                            if (!"200".equals(result.getString("status"))) {
                                String errorMessage = result.getString("errorMessage");
                                Toast.makeText(activity, errorMessage , Toast.LENGTH_LONG).show();
                            } else {
                                String status = result.getString("status");
                                if ("200".equals(status)) {
                                    // On success the user moves to CompleteActivity with an
                                    // update-done message. finish is not called, so this form
                                    // stays on the back stack.
                                    Intent intent = new Intent(activity, CompleteActivity.class);
                                    intent.putExtra("net.lanvevio.fmw.EXTRA_COMP_MSG", "検索の更新が完了しました！");
                                    startActivity(intent);
                                } else {
                                    Log.w("SearchFormActivity", "status is not success");
                                    String message = result.getString("message");
                                    if (org.apache.commons.lang3.StringUtils.isEmpty(message)) {
                                        message = "通信エラーもしくはサーバでエラーが発生しました。";
                                    }
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed or incomplete reply is logged and reported with the same
                            // generic message as a null result.
                            Log.e("SearchFormActivity", "JSONException");
                            e.printStackTrace();
                            Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.w("SearchFormActivity", "result is null");
                        Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void cancel() {
                    progressBar.setVisibility(View.GONE);
                    saveSearchButton.setEnabled(true);
                }
            });
            // The update task takes the activity twice and then the DTO; the register task below
            // takes the DTO first, so the two start calls differ in argument order.
            searchUpdateTask.start(this, this, dto);
        } else {
            // Register mode sends the DTO with no seq copied from an existing search; apart from
            // that and its messages, this callback matches the update one.
            SearchRegisterTask registerTask = new SearchRegisterTask(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    saveSearchButton.setEnabled(false);
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onResult(JSONObject result) {
                    progressBar.setVisibility(View.GONE);
                    saveSearchButton.setEnabled(true);

                    if (result != null) {
                        Log.d("result", result.toString());
                        try {
                            // Same status rule as the update callback: any status other than "200"
                            // shows errorMessage, and a missing key falls to the generic toast.
                            if (!"200".equals(result.getString("status"))) {
                                String errorMessage = result.getString("errorMessage");
                                Toast.makeText(activity, errorMessage , Toast.LENGTH_LONG).show();
                            } else {
                                String status = result.getString("status");
                                Log.i("WatchConfigActivity", status);
                                if ("200".equals(status)) {
                                    Intent intent = new Intent(activity, CompleteActivity.class);
                                    intent.putExtra("net.lanvevio.fmw.EXTRA_COMP_MSG", "検索の登録が完了しました！");
                                    startActivity(intent);
                                } else {
                                    String message = result.getString("message");
                                    if (org.apache.commons.lang3.StringUtils.isEmpty(message)) {
                                        message = "通信エラーもしくはサーバでエラーが発生しました。";
                                    }
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike the update callback, a null result here is reported without a log
                        // line.
                        Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void cancel() {
                    progressBar.setVisibility(View.GONE);
                    saveSearchButton.setEnabled(true);
                }
            });

            registerTask.start(dto, this, this);
        }
    }

    /**
     * Binds the views and resets the form to its defaults. When the intent holds a UserSettingsDto
     * under QUERY_DTO, it loads that search into the form and sets update mode. updateMode is
     * assigned on both branches, so it is non-null before any click handler reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_form);

        // 戻るボタンのクリックリスナーを登録。
        final ImageView backButton = (ImageView) findViewById(R.id.imageViewBack);
        // The back image only finishes the activity, discarding any input on the form.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 各UI要素を取得。
        keywordsEdit = (EditText) findViewById(R.id.editTextKws);
        keywordsExcludeEdit = (EditText) findViewById(R.id.editTextKwes);
        nicknameEdit = (EditText) findViewById(R.id.editTextNickname);
        nicknameExcludeEdit = (EditText) findViewById(R.id.editTextNicknameExs);
        excludeMercariCheck = (CheckBox) findViewById(R.id.checkboxExcServiceMercari);
        excludeFrilCheck = (CheckBox) findViewById(R.id.checkboxExcServiceFril);
        excludeRakumaCheck = (CheckBox) findViewById(R.id.checkboxExcServiceRakuma);
        excludeOtamartCheck = (CheckBox) findViewById(R.id.checkboxExcServiceOtamart);
        excludeZozoFCheck = (CheckBox) findViewById(R.id.checkboxExcServiceZozoF);
        excludeTicketcampCheck = (CheckBox) findViewById(R.id.checkboxExcServiceTicketcamp);
        excludeShoppiesCheck = (CheckBox) findViewById(R.id.checkboxExcServiceShoppies);
        excludeYaucCheck = (CheckBox) findViewById(R.id.checkboxExcServiceYauc);
        excludePaypayCheck = (CheckBox) findViewById(R.id.checkboxExcServicePaypay);
        excludeBukumaCheck = (CheckBox) findViewById(R.id.checkboxExcServiceBukuma);
        excludeMonoqnCheck = (CheckBox) findViewById(R.id.checkboxExcServiceMonoqn);
        itemStatusCheck1 = (CheckBox) findViewById(R.id.checkboxItemStatuses1);
        itemStatusCheck2 = (CheckBox) findViewById(R.id.checkboxItemStatuses2);
        itemStatusCheck3 = (CheckBox) findViewById(R.id.checkboxItemStatuses3);
        itemStatusCheck4 = (CheckBox) findViewById(R.id.checkboxItemStatuses4);
        itemStatusCheck5 = (CheckBox) findViewById(R.id.checkboxItemStatuses5);
        itemStatusCheck6 = (CheckBox) findViewById(R.id.checkboxItemStatuses6);
        freeShippingCheck = (CheckBox) findViewById(R.id.checkboxFreeShipping);
        priceMinEdit = (EditText) findViewById(R.id.editTextPriceMin);
        priceMaxEdit = (EditText) findViewById(R.id.editTextPriceMax);
        saveSearchButton = (Button) findViewById(R.id.buttonSaveSearch);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // checks
        excludeMercariCheck.setChecked(true);
        excludeFrilCheck.setChecked(true);
        excludeRakumaCheck.setChecked(true);
        excludeOtamartCheck.setChecked(true);
        excludeZozoFCheck.setChecked(true);
        excludeTicketcampCheck.setChecked(true);
        excludeShoppiesCheck.setChecked(true);
        excludeYaucCheck.setChecked(true);
        excludePaypayCheck.setChecked(true);
        excludeBukumaCheck.setChecked(true);
        excludeMonoqnCheck.setChecked(true);
        // itemStatuses checks
        itemStatusCheck1.setChecked(true);
        itemStatusCheck2.setChecked(true);
        itemStatusCheck3.setChecked(true);
        itemStatusCheck4.setChecked(true);
        itemStatusCheck5.setChecked(true);
        itemStatusCheck6.setChecked(true);
        freeShippingCheck.setChecked(false);

        // インテントから queryDto を取得
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, which selects register mode
        // below. The local queryDto shadows the field until it is copied into it.
        UserSettingsDto queryDto = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");

        if (queryDto != null) {
            Log.d("SearchFormActivity", "queryDto is not null");
            updateMode = true;
            this.queryDto = queryDto;

            // form initialize
            keywordsEdit.setText("");
            keywordsExcludeEdit.setText("");
            nicknameEdit.setText("");
            nicknameExcludeEdit.setText("");
            // checks
            excludeMercariCheck.setChecked(true);
            excludeFrilCheck.setChecked(true);
            excludeRakumaCheck.setChecked(true);
            excludeOtamartCheck.setChecked(true);
            excludeZozoFCheck.setChecked(true);
            excludeTicketcampCheck.setChecked(true);
            excludeShoppiesCheck.setChecked(true);
            excludeYaucCheck.setChecked(true);
            excludePaypayCheck.setChecked(true);
            excludeBukumaCheck.setChecked(true);
            excludeMonoqnCheck.setChecked(true);
            // itemStatuses checks
            itemStatusCheck1.setChecked(true);
            itemStatusCheck2.setChecked(true);
            itemStatusCheck3.setChecked(true);
            itemStatusCheck4.setChecked(true);
            itemStatusCheck5.setChecked(true);
            itemStatusCheck6.setChecked(true);
            freeShippingCheck.setChecked(false);
            priceMinEdit.setText("");
            priceMaxEdit.setText("");

            // The keyword box is filled from ItemUtils.formatTitle of the whole DTO, not from
            // getKws directly.
            String keywords = ItemUtils.formatTitle(queryDto);
            keywordsEdit.setText(keywords);
            // exclude keywords
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(queryDto.getKwes())) {
                // Reverses the save-time joining: "junk|broken" shows as "junk broken", which
                // saving turns back into "junk|broken".
                keywordsExcludeEdit.setText(queryDto.getKwes().replaceAll("\\|"," "));
            }
            // username
            if (queryDto.getNickname()!= null) {
                nicknameEdit.setText(queryDto.getNickname());
            }
            // exclude usernames
            if (queryDto.getNicknameExs() != null) {
                nicknameExcludeEdit.setText(queryDto.getNicknameExs());
            }
            // price min
            if (queryDto.getPmin() != null) {
                // Prices are shown as plain digits, which the isDigits check accepts again when
                // the form is saved.
                priceMinEdit.setText(queryDto.getPmin().toString());
            }
            // price max
            if (queryDto.getPmax() != null) {
                priceMaxEdit.setText(queryDto.getPmax().toString());
            }
            // exclude services
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(queryDto.getExcludeServices())) {
                // Each listed service gets its box unchecked; "fril,yauc" leaves only Fril and
                // Yauc unchecked. An unknown key is logged and skipped, and any service not listed
                // stays checked.
                String[] excludeServices = queryDto.getExcludeServices().split(",");
                for (String en : excludeServices) {
                    if ("mercari".equals(en)) {
                        excludeMercariCheck.setChecked(false);
                    } else if ("fril".equals(en)) {
                        excludeFrilCheck.setChecked(false);
                    } else if ("rakuma".equals(en)) {
                        excludeRakumaCheck.setChecked(false);
                    } else if ("otamart".equals(en)) {
                        excludeOtamartCheck.setChecked(false);
                    } else if ("zozo-f".equals(en)) {
                        excludeZozoFCheck.setChecked(false);
                    } else if ("ticketcamp".equals(en)) {
                        excludeTicketcampCheck.setChecked(false);
                    } else if ("shoppies".equals(en)) {
                        excludeShoppiesCheck.setChecked(false);
                    } else if ("yauc".equals(en)) {
                        excludeYaucCheck.setChecked(false);
                    } else if ("paypay".equals(en)) {
                        excludePaypayCheck.setChecked(false);
                    } else if ("bukuma".equals(en)) {
                        excludeBukumaCheck.setChecked(false);
                    } else if ("monoqn".equals(en)) {
                        excludeMonoqnCheck.setChecked(false);
                    } else {
                        Log.e("SearchFormActivity", "exceptional case in excludeService.");
                    }
                }
            }
            // itemStatus
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(queryDto.getItemStatuses())) {
                // A non-empty list first clears all six boxes and then checks only the listed
                // conditions. A list holding just the NEW and POOR constants leaves boxes 1 and 6
                // checked, and an unknown entry is logged and skipped.
                itemStatusCheck1.setChecked(false);
                itemStatusCheck2.setChecked(false);
                itemStatusCheck3.setChecked(false);
                itemStatusCheck4.setChecked(false);
                itemStatusCheck5.setChecked(false);
                itemStatusCheck6.setChecked(false);

                String[] itemStatuses = queryDto.getItemStatuses().split(",");
                for (String en : itemStatuses) {
                    if (AppConstants.ITEM_CONDITION_NEW.toString().equals(en)) {
                        itemStatusCheck1.setChecked(true);
                    } else if (AppConstants.ITEM_CONDITION_LIKE_NEW.toString().equals(en)) {
                        itemStatusCheck2.setChecked(true);
                    } else if (AppConstants.ITEM_CONDITION_NO_VISIBLE_DAMAGE.toString().equals(en)) {
                        itemStatusCheck3.setChecked(true);
                    } else if (AppConstants.ITEM_CONDITION_SLIGHT_DAMAGE.toString().equals(en)) {
                        itemStatusCheck4.setChecked(true);
                    } else if (AppConstants.ITEM_CONDITION_DAMAGED.toString().equals(en)) {
                        itemStatusCheck5.setChecked(true);
                    } else if (AppConstants.ITEM_CONDITION_POOR.toString().equals(en)) {
                        itemStatusCheck6.setChecked(true);
                    } else {
                        Log.e("QueryFormActivity", "exceptional case in itemStatuses.");
                    }
                }
            }

            // freeShipping
            if (queryDto.getFreeShipping() != null) {
                // Free shipping is checked only when the stored free shipping value equals
                // FREE_SHIPPING_ON, the same value that a checked box saves.
                if (org.apache.commons.lang3.StringUtils.isNumeric(queryDto.getFreeShipping().toString()) &&
                        AppConstants.FREE_SHIPPING_ON.equals(queryDto.getFreeShipping())) {
                    // Any other stored value leaves the box unchecked from the reset above. If the
                    // box stays unchecked, saving leaves free shipping at whatever a new DTO
                    // holds.
                    freeShippingCheck.setChecked(true);
                }
            }

        } else {
            // Register mode: the queryDto field stays unassigned and onClickSaveSearch does not
            // read it on this path.
            updateMode = false;
        }

        Log.d("updateMode", String.valueOf(updateMode));

        keywordLayout = findViewById(R.id.keyword);
        exclusionLayout = findViewById(R.id.exclusions);
    }
}
