/*
 * Holds the search form: keywords, excluded keywords, nickname filters, price range, per-service
 * checkboxes, condition checkboxes and free shipping. onCreate binds the widgets, sets the
 * defaults of a new form (every service and condition checked, free shipping off) and, when a DTO
 * is given, writes its values back into the widgets. onClickPreview reads the widgets into a new
 * DTO. Keywords are joined with commas, excluded keywords with '|', and services and conditions
 * are joined with commas. The preview is started with three extras: that new DTO, the updateMode
 * flag and the DTO this form was opened with. The service checkboxes work in reverse: checked
 * means the service stays in the search, unchecked puts it into excludeServices.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.util.ItemUtils;

/**
 * Form for building a search query. With a QUERY_DTO extra it opens prefilled from that DTO, in
 * update mode only when the DTO has a seq. Either way it hands the new DTO to
 * QueryPreviewActivity.
 */
public class QueryFormActivity extends AppCompatActivity {
    private EditText keywordInput;
    private EditText keywordExsInput;
    private EditText nicknameInput;
    private EditText nicknameExsInput;

    /**
     * Checked means the service stays in the search. onClickPreview writes the name of each
     * unchecked box into excludeServices.
     */
    private CheckBox excludeMercari;
    private CheckBox excludeFril;
    private CheckBox excludeRakuma;
    private CheckBox excludeOtamart;
    private CheckBox excludeZozoF;
    private CheckBox excludeTicketcamp;
    private CheckBox excludeShoppies;
    private CheckBox excludeYauc;
    private CheckBox excludePaypay;
    private CheckBox excludeBukuma;
    private CheckBox excludeMonoqn;

    /**
     * Matched in order to ITEM_CONDITION_NEW, LIKE_NEW, NO_VISIBLE_DAMAGE, SLIGHT_DAMAGE, DAMAGED
     * and POOR. A checked box puts its condition into itemStatuses.
     */
    private CheckBox itemStatus1;
    private CheckBox itemStatus2;
    private CheckBox itemStatus3;
    private CheckBox itemStatus4;
    private CheckBox itemStatus5;
    private CheckBox itemStatus6;

    private CheckBox freeShipping;

    private EditText priceMinInput;
    private EditText priceMaxInput;

    /**
     * Set once in onCreate: true only when the given DTO has a seq, false otherwise. Sent to the
     * preview as QUERY_MODE.
     */
    private Boolean updateMode;
    /**
     * The DTO the form was opened with, or null for a blank form. It goes to the preview
     * unchanged, because the new DTO built in onClickPreview never copies its seq.
     */
    private UserSettingsDto queryDto;

    private LinearLayout keywordLayout;
    private LinearLayout exclusionsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_form);

        ImageView imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        keywordInput = (EditText)findViewById(R.id.editTextKw);
        keywordExsInput = (EditText)findViewById(R.id.editTextKwes);
        nicknameInput = (EditText)findViewById(R.id.editTextNickname);
        nicknameExsInput = (EditText)findViewById(R.id.editTextNicknameExs);

        excludeMercari = (CheckBox) findViewById(R.id.checkboxExcServiceMercari);
        excludeFril = (CheckBox) findViewById(R.id.checkboxExcServiceFril);
        excludeRakuma = (CheckBox) findViewById(R.id.checkboxExcServiceRakuma);
        excludeOtamart = (CheckBox) findViewById(R.id.checkboxExcServiceOtamart);
        excludeZozoF = (CheckBox) findViewById(R.id.checkboxExcServiceZozoF);
        excludeTicketcamp = (CheckBox) findViewById(R.id.checkboxExcServiceTicketcamp);
        excludeShoppies = (CheckBox) findViewById(R.id.checkboxExcServiceShoppies);
        excludeYauc = (CheckBox) findViewById(R.id.checkboxExcServiceYauc);
        excludePaypay = (CheckBox) findViewById(R.id.checkboxExcServicePaypay);
        excludeBukuma = (CheckBox) findViewById(R.id.checkboxExcServiceBukuma);
        excludeMonoqn = (CheckBox) findViewById(R.id.checkboxExcServiceMonoqn);

        itemStatus1 = (CheckBox) findViewById(R.id.checkboxItemStatuses1);
        itemStatus2 = (CheckBox) findViewById(R.id.checkboxItemStatuses2);
        itemStatus3 = (CheckBox) findViewById(R.id.checkboxItemStatuses3);
        itemStatus4 = (CheckBox) findViewById(R.id.checkboxItemStatuses4);
        itemStatus5 = (CheckBox) findViewById(R.id.checkboxItemStatuses5);
        itemStatus6 = (CheckBox) findViewById(R.id.checkboxItemStatuses6);

        freeShipping = (CheckBox) findViewById(R.id.checkboxFreeShipping);

        priceMinInput = (EditText)findViewById(R.id.editTextPriceMin);
        priceMaxInput = (EditText)findViewById(R.id.editTextPriceMax);

        // 除外する場合にチェックを外す
        // サービス
        excludeMercari.setChecked(true);
        excludeFril.setChecked(true);
        excludeRakuma.setChecked(true);
        excludeOtamart.setChecked(true);
        excludeZozoF.setChecked(true);
        excludeTicketcamp.setChecked(true);
        excludeShoppies.setChecked(true);
        excludeYauc.setChecked(true);
        excludePaypay.setChecked(true);
        excludeBukuma.setChecked(true);
        excludeMonoqn.setChecked(true);

        // ステータス系
        itemStatus1.setChecked(true);
        itemStatus2.setChecked(true);
        itemStatus3.setChecked(true);
        itemStatus4.setChecked(true);
        itemStatus5.setChecked(true);
        itemStatus6.setChecked(true);

        // 送料込み
        freeShipping.setChecked(false);

        Intent i = getIntent();
        UserSettingsDto queryDto = (UserSettingsDto)i.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
        // Prefilling first restores the same defaults as a new form. Only values present in the
        // DTO then change the fields.
        if (queryDto != null) {
            Log.d("QueryFormActivity", "queryDto is not null");
            // A DTO with no seq still prefills every field, but the form then counts as a new
            // query.
            this.updateMode = queryDto.getSeq() != null;
            this.queryDto = queryDto;

            // 初期化
            this.keywordInput.setText("");
            this.keywordExsInput.setText("");
            this.nicknameInput.setText("");
            this.nicknameExsInput.setText("");

            this.excludeMercari.setChecked(true);
            this.excludeFril.setChecked(true);
            this.excludeRakuma.setChecked(true);
            this.excludeOtamart.setChecked(true);
            this.excludeZozoF.setChecked(true);
            this.excludeTicketcamp.setChecked(true);
            this.excludeShoppies.setChecked(true);
            this.excludeYauc.setChecked(true);
            this.excludePaypay.setChecked(true);
            this.excludeBukuma.setChecked(true);
            this.excludeMonoqn.setChecked(true);

            this.itemStatus1.setChecked(true);
            this.itemStatus2.setChecked(true);
            this.itemStatus3.setChecked(true);
            this.itemStatus4.setChecked(true);
            this.itemStatus5.setChecked(true);
            this.itemStatus6.setChecked(true);

            this.freeShipping.setChecked(false);

            this.priceMinInput.setText("");
            this.priceMaxInput.setText("");

            // 前画面の設定値を適用
            String formattedTitle = ItemUtils.formatTitle(queryDto);
            // The keyword field separates words with spaces. Commas in the formatted title become
            // spaces here, and onClickPreview turns the spaces back into commas.
            this.keywordInput.setText(formattedTitle.replaceAll(",", " "));
            if (StringUtils.isNotEmpty(queryDto.getKwes())) {
                // Excluded keywords are stored with '|' between them and shown with spaces, so
                // "a|b" appears as "a b". Empty or null leaves the field blank.
                this.keywordExsInput.setText(queryDto.getKwes().replaceAll("\\|", " "));
            }
            if (queryDto.getNickname() != null) {
                this.nicknameInput.setText(queryDto.getNickname());
            }
            if (queryDto.getNicknameExs() != null) {
                this.nicknameExsInput.setText(queryDto.getNicknameExs());
            }
            // pmin and pmax are shown as plain numbers. A null limit keeps the field empty, as
            // onClickPreview produces for a blank or non-digit entry.
            if (queryDto.getPmin() != null) {
                this.priceMinInput.setText(queryDto.getPmin().toString());
            }
            if (queryDto.getPmax() != null) {
                this.priceMaxInput.setText(queryDto.getPmax().toString());
            }
            // Each listed name unchecks its box. For "fril,yauc" only those two go unchecked and
            // every other service stays checked. An unknown name is logged and skipped, and an
            // empty or null value keeps all services checked.
            if (StringUtils.isNotEmpty(queryDto.getExcludeServices())) {
                // 除外サービス（trueの場合と逆なので注意）
                String[] excServices = queryDto.getExcludeServices().split(",");
                for (String excService : excServices) {
                    CheckBox checkBox = null;

                    if ("mercari".equals(excService)) {
                        checkBox = this.excludeMercari;
                    } else if ("fril".equals(excService)) {
                        checkBox = this.excludeFril;
                    } else if ("rakuma".equals(excService)) {
                        checkBox = this.excludeRakuma;
                    } else if ("otamart".equals(excService)) {
                        checkBox = this.excludeOtamart;
                    } else if ("zozo-f".equals(excService)) {
                        checkBox = this.excludeZozoF;
                    } else if ("ticketcamp".equals(excService)) {
                        checkBox = this.excludeTicketcamp;
                    } else if ("shoppies".equals(excService)) {
                        checkBox = this.excludeShoppies;
                    } else if ("yauc".equals(excService)) {
                        checkBox = this.excludeYauc;
                    } else if ("paypay".equals(excService)) {
                        checkBox = this.excludePaypay;
                    } else if ("bukuma".equals(excService)) {
                        checkBox = this.excludeBukuma;
                    } else if ("monoqn".equals(excService)) {
                        checkBox = this.excludeMonoqn;
                    } else {
                        Log.e("QueryFormActivity", "exceptional case in excludeService.");
                        continue;
                    }

                    checkBox.setChecked(false);
                }
            }

            // Runs only for a non-empty value. All six boxes are cleared first and then only the
            // listed ones are ticked, so "1,3" style input leaves the rest off, and a value
            // holding only unknown entries leaves all six unchecked. An empty or null value keeps
            // all six checked.
            if (StringUtils.isNotEmpty(queryDto.getItemStatuses())) {
                // 商品ステータス（指定されたものだけチェックする）
                this.itemStatus1.setChecked(false);
                this.itemStatus2.setChecked(false);
                this.itemStatus3.setChecked(false);
                this.itemStatus4.setChecked(false);
                this.itemStatus5.setChecked(false);
                this.itemStatus6.setChecked(false);
                String[] itemStatuses = queryDto.getItemStatuses().split(",");
                for (String itemStatus : itemStatuses) {
                    CheckBox checkBox = null;

                    // Entries are compared as text with each constant's toString, the same strings
                    // onClickPreview writes.
                    if (AppConstants.ITEM_CONDITION_NEW.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus1;
                    } else if (AppConstants.ITEM_CONDITION_LIKE_NEW.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus2;
                    } else if (AppConstants.ITEM_CONDITION_NO_VISIBLE_DAMAGE.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus3;
                    } else if (AppConstants.ITEM_CONDITION_SLIGHT_DAMAGE.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus4;
                    } else if (AppConstants.ITEM_CONDITION_DAMAGED.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus5;
                    } else if (AppConstants.ITEM_CONDITION_POOR.toString().equals(itemStatus)) {
                        checkBox = this.itemStatus6;
                    } else {
                        Log.e("QueryFormActivity", "exceptional case in itemStatuses.");
                        continue;
                    }

                    checkBox.setChecked(true);
                }
            }

            // Only FREE_SHIPPING_ON ticks free shipping. Any other value leaves it unchecked.
            if (queryDto.getFreeShipping() != null && StringUtils.isNumeric(queryDto.getFreeShipping().toString())) {
                // 送料込をtrueとして使用する
                if (AppConstants.FREE_SHIPPING_ON.equals(queryDto.getFreeShipping())) {
                    this.freeShipping.setChecked(true);
                }
            }
        } else {
            // A blank form also leaves the queryDto field null.
            this.updateMode = false;
        }
        Log.d("updateMode", String.valueOf(this.updateMode));

        keywordLayout = (LinearLayout)findViewById(R.id.keyword);
        exclusionsLayout = (LinearLayout)findViewById(R.id.exclusions);
    }

    /**
     * 確認画面へ
     */
    public void onClickPreview(View view) {
        // クエリDTOの作成
        UserSettingsDto queryDto = new UserSettingsDto();
        // Every query DTO built here carries UserSettingsDto.apiVersion in this field.
        queryDto.setVer(UserSettingsDto.apiVersion);
        String keywords = this.keywordInput.getText().toString().replace("\uff5c", "|").replace("\u3000", " ").replaceAll(" {2,}", " ").trim().replaceAll(" ", ",");
        String exclusions = this.keywordExsInput.getText().toString().replace("\u3000", " ").replaceAll(" {2,}", " ").trim().replaceAll(" ", "\\|");
        queryDto.setKws(keywords);
        queryDto.setKwes(exclusions);
        // Raw text with no trimming. A blank field sends "" rather than null.
        queryDto.setNickname(this.nicknameInput.getText().toString());
        queryDto.setNicknameExs(this.nicknameExsInput.getText().toString());
        // When NumberUtils.isDigits is false the limit is sent as null, which reopens as an empty field.
        // Digits past the int range are refused with a message, and the preview does not open.
        try {
            // NumberUtils.isDigits takes digits only, so "", "-5" and "1,000" all become null.
            // "3000000000" passes isDigits but fails Integer.valueOf, and the toast and early
            // return follow.
            queryDto.setPmin(NumberUtils.isDigits(this.priceMinInput.getText().toString()) ? Integer.valueOf(this.priceMinInput.getText().toString()) : null);
            queryDto.setPmax(NumberUtils.isDigits(this.priceMaxInput.getText().toString()) ? Integer.valueOf(this.priceMaxInput.getText().toString()) : null);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "価格は2147483647までの数字で入力してください", Toast.LENGTH_LONG).show();
            return;
        }

        // 除外サービス
        ArrayList<String> excServiceList = new ArrayList<>();
        // The order of these checks fixes the order of names in excludeServices. With only Fril
        // and PayPay unchecked the result is "fril,paypay".
        if (!this.excludeMercari.isChecked()) {
            excServiceList.add("mercari");
        }
        if (!this.excludeFril.isChecked()) {
            excServiceList.add("fril");
        }
        if (!this.excludeRakuma.isChecked()) {
            excServiceList.add("rakuma");
        }
        if (!this.excludeOtamart.isChecked()) {
            excServiceList.add("otamart");
        }
        if (!this.excludeZozoF.isChecked()) {
            excServiceList.add("zozo-f");
        }
        if (!this.excludeTicketcamp.isChecked()) {
            excServiceList.add("ticketcamp");
        }
        if (!this.excludeShoppies.isChecked()) {
            excServiceList.add("shoppies");
        }
        if (!this.excludeYauc.isChecked()) {
            excServiceList.add("yauc");
        }
        if (!this.excludePaypay.isChecked()) {
            excServiceList.add("paypay");
        }
        if (!this.excludeBukuma.isChecked()) {
            excServiceList.add("bukuma");
        }
        if (!this.excludeMonoqn.isChecked()) {
            excServiceList.add("monoqn");
        }
        // Left null when every service is checked, so the DTO carries null rather than an empty
        // string.
        String excServiceStr = null;
        if (excServiceList.size() > 0) {
            excServiceStr = TextUtils.join(",", excServiceList);
        }
        queryDto.setExcludeServices(excServiceStr);

        // 商品ステータス
        ArrayList<String> itemStatusList = new ArrayList<>();
        // With all six unchecked the value stays null. onCreate treats null as "all conditions"
        // and reopens such a query with every box ticked.
        if (this.itemStatus1.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_NEW.toString());
        }
        if (this.itemStatus2.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_LIKE_NEW.toString());
        }
        if (this.itemStatus3.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_NO_VISIBLE_DAMAGE.toString());
        }
        if (this.itemStatus4.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_SLIGHT_DAMAGE.toString());
        }
        if (this.itemStatus5.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_DAMAGED.toString());
        }
        if (this.itemStatus6.isChecked()) {
            itemStatusList.add(AppConstants.ITEM_CONDITION_POOR.toString());
        }
        String itemStatusStr = null;
        if (itemStatusList.size() > 0) {
            itemStatusStr = TextUtils.join(",", itemStatusList);
        }
        queryDto.setItemStatuses(itemStatusStr);

        // 送料込設定
        if (this.freeShipping.isChecked()) {
            // When unchecked the setter is never called, so the field keeps whatever a new
            // UserSettingsDto starts with.
            queryDto.setFreeShipping(AppConstants.FREE_SHIPPING_ON);
        }

        // インテントを使用して確認画面へ
        Intent i = new Intent(this, QueryPreviewActivity.class);
        i.putExtra("net.lanvevio.fmw.QUERY_DTO", queryDto);
        // QUERY_MODE tells the preview whether this is an update. The next extra holds the
        // original DTO, with its seq, when the form was prefilled, and null for a blank form.
        i.putExtra("net.lanvevio.fmw.QUERY_MODE", this.updateMode);

        // 更新用DTO追加
        i.putExtra("net.lanvevio.fmw.EXTRA_UPDATING_QUERY_DTO", this.queryDto);

        // Activityのスタート
        startActivity(i);
    }
}
