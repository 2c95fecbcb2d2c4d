/*
 * Collects detailed search criteria (keywords, a price range and three filters) and opens
 * SearchResultActivity with them packed into an OfficialSearchDto. The three filters are held in
 * the fields itemCondition, shippingCost and itemStatus. Each filter is edited on its own picker
 * screen, started with startActivityForResult. onActivityResult writes the returned value back and
 * calls updateLabels to refresh the matching TextView. onCreate binds views and listeners,
 * prefills inputs from a DTO passed in under the search extra key, and then draws the first
 * labels.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import net.lanvevio.fmw.dto.OfficialSearchDto;

public class DetailSearchActivity extends AppCompatActivity {

    /**
     * Comma-separated condition codes such as "1,3", or null when no condition filter applies; it
     * is handed to the DTO as its item statuses.
     */
    private String itemCondition;
    /**
     * Only 1 selects the shipping-included label; null or any other value shows the unspecified
     * label.
     */
    private Integer shippingCost;
    /**
     * 0 selects the on-sale label and 1 the sold-out label; null, -1 or any other value shows the
     * unspecified label.
     */
    private Integer itemStatus;

    /**
     * These three views are assigned in onCreate, which must happen before any call to
     * updateLabels.
     */
    private TextView conditionText;
    private TextView shippingText;
    private TextView statusText;

    /**
     * Rebuilds all three filter labels from the fields, so it runs once at the end of onCreate and
     * again after every field change.
     */
    private void updateLabels() {
        String itemConditionLabel;
        if (!TextUtils.isEmpty(this.itemCondition)) {
            List<String> list = new ArrayList<String>();
            // Empty pieces from doubled or trailing commas are skipped, as are codes outside 1 to
            // 6. For "1,3" the list ends with the first and third labels, joined by a comma.
            String splitValue[] = itemCondition.split(",");
            itemConditionLabel = "";
            for (int i = 0; i < splitValue.length; i++) {
                if (!TextUtils.isEmpty(splitValue[i])) {
                    if ("1".equals(splitValue[i])) {
                        list.add("新品、未使用");
                    } else if ("2".equals(splitValue[i])) {
                        list.add("未使用に近い");
                    } else if ("3".equals(splitValue[i])) {
                        list.add("目立った傷や汚れなし");
                    } else if ("4".equals(splitValue[i])) {
                        list.add("やや傷や汚れあり");
                    } else if ("5".equals(splitValue[i])) {
                        list.add("傷や汚れあり");
                    } else if ("6".equals(splitValue[i])) {
                        list.add("全体的に状態が悪い");
                    }
                    // The join is redone after each non-empty piece, so the value left after the
                    // loop covers the whole list.
                    itemConditionLabel = StringUtils.join(list, ",");
                }
            }
        } else {
            // A null or empty field means no condition filter.
            itemConditionLabel = "指定しない";
        }
        this.conditionText.setText(itemConditionLabel);

        String shippingCostLabel;
        // The null check comes first so that comparing the Integer never unboxes a null.
        if (this.shippingCost != null && this.shippingCost == 1) {
            shippingCostLabel = "送料込み";
        } else {
            shippingCostLabel = "指定しない";
        }
        this.shippingText.setText(shippingCostLabel);

        String itemStatusLabel = "指定しない";
        if (this.itemStatus != null) {
            if (this.itemStatus == 0) {
                itemStatusLabel = "販売中";
            } else if (this.itemStatus == 1) {
                itemStatusLabel = "売り切れ";
            }
        }
        this.statusText.setText(itemStatusLabel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 = item condition, 1 = shipping cost, 2 = sales status
        switch (requestCode) {
            case 0:
                // Request codes match the ones passed to startActivityForResult in onCreate. Any
                // result other than RESULT_OK, such as backing out of the picker, leaves the
                // fields and labels unchanged.
                if (resultCode == RESULT_OK) {
                    String itemCondition = data.getStringExtra(SelectItemConditionActivity.itemConditionExtraKey);
                    // An absent or empty result keeps the earlier selection. The value
                    // "unspecified" clears the filter to null, so the label falls back to
                    // unspecified.
                    if (!TextUtils.isEmpty(itemCondition)) {
                        if ("unspecified".equals(itemCondition)) {
                            itemCondition = null;
                        }
                        this.itemCondition = itemCondition;
                    }
                    updateLabels();
                    Log.d("DetailSearchActivity", "KEY_ITEM_CONDITION = " + this.itemCondition);
                    return;
                } else {
                    return;
                }
            case 1:
                if (resultCode == RESULT_OK) {
                    // The -1 default marks a missing extra, in which case the earlier shipping
                    // cost is kept.
                    int deliveryCost = data.getIntExtra(SelectDeliveryCostActivity.deliveryCostExtraKey, -1);
                    if(deliveryCost != -1) {
                        this.shippingCost = deliveryCost;
                    }
                    updateLabels();
                    Log.d("DetailSearchActivity", "KEY_DELIVERY_COST = " + this.shippingCost);
                    return;
                } else {
                    return;
                }
            case 2:
                if (resultCode == RESULT_OK) {

                    // Unlike the other cases, a missing extra is stored as -1. updateLabels shows
                    // it as unspecified, and it reaches the DTO unchanged.
                    this.itemStatus = data.getIntExtra(SelectItemStatusActivity.itemStatusExtraKey, -1);
                    updateLabels();
                    Log.d("DetailSearchActivity", "KEY_ITEM_STATUS = " + this.itemStatus);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_search);

        this.conditionText = findViewById(R.id.textItemCondition);
        this.shippingText = findViewById(R.id.textShippingCost);
        this.statusText = findViewById(R.id.textItemStatus);

        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OfficialSearchDto officialSearchDto = new OfficialSearchDto();
                EditText editText = findViewById(R.id.editTextKws);
                officialSearchDto.setKws(editText.getText().toString());

                // An empty price box leaves that bound unset on the DTO.
                String pmin = ((EditText) findViewById(R.id.editTextPmin)).getText().toString();
                String pmax = ((EditText) findViewById(R.id.editTextPmax)).getText().toString();

                // Text that is not an int, including values above 2147483647, is refused with a
                // message and no search starts.
                try {
                    if (!TextUtils.isEmpty(pmin)) {
                        officialSearchDto.setPmin(Integer.parseInt(pmin));
                    }

                    if (!TextUtils.isEmpty(pmax)) {
                        officialSearchDto.setPmax(Integer.parseInt(pmax));
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(DetailSearchActivity.this, "価格は2147483647までの数字で入力してください", Toast.LENGTH_LONG).show();
                    return;
                }

                // The filters are copied as stored, so null means the search carries no such
                // filter.
                officialSearchDto.setItemStatuses(itemCondition);
                officialSearchDto.setFreeShipping(shippingCost);
                officialSearchDto.setSalesStatus(itemStatus);

                Intent intent = new Intent(DetailSearchActivity.this, SearchResultActivity.class);
                // onCreate reads this same extra key to prefill the screen.
                intent.putExtra("DetailSearchActivity$PreQuery", officialSearchDto);
                startActivity(intent);
            }
        });

        LinearLayout itemCondition = (LinearLayout) findViewById(R.id.layoutItemCondition);
        itemCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(DetailSearchActivity.this, SelectItemConditionActivity.class);
                // The current selection is sent so the picker can start from it; it may be null.
                intent.putExtra("CONDITION_ARG_KEY", DetailSearchActivity.this.itemCondition);

                startActivityForResult(intent, 0);
            }
        });

        LinearLayout shippingCost = (LinearLayout) findViewById(R.id.layoutShippingCost);
        shippingCost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(DetailSearchActivity.this, SelectDeliveryCostActivity.class);
                intent.putExtra("SHIPPING_COST_ARG_KEY", DetailSearchActivity.this.shippingCost);
                startActivityForResult(intent, 1);
            }
        });

        LinearLayout itemStatus = (LinearLayout) findViewById(R.id.layoutItemStatus);
        itemStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(DetailSearchActivity.this, SelectItemStatusActivity.class);
                intent.putExtra("SALES_STATUS_ARG_KEY", DetailSearchActivity.this.itemStatus);
                startActivityForResult(intent, 2);
            }
        });

        // This is the key the search button writes, so a passed-in query prefills the form.
        OfficialSearchDto preQuery = (OfficialSearchDto) getIntent().getSerializableExtra("DetailSearchActivity$PreQuery");
        if (preQuery != null) {
            if (!TextUtils.isEmpty(preQuery.getKws())) {
                ((EditText) findViewById(R.id.editTextKws)).setText(preQuery.getKws());
            }
            if (!TextUtils.isEmpty(preQuery.getItemStatuses())) {
                this.itemCondition = preQuery.getItemStatuses();
            }

            // Only a value of 1 is restored; any other value leaves shippingCost null.
            if (preQuery.getFreeShipping() != null && preQuery.getFreeShipping().intValue() == 1) {
                this.shippingCost = 1;
            }
            // Only 0 and 1 are restored; any other sales status leaves itemStatus null.
            if (preQuery.getSalesStatus() != null && preQuery.getSalesStatus().intValue() == 1) {
                this.itemStatus = 1;
            } else if (preQuery.getSalesStatus() != null && preQuery.getSalesStatus().intValue() == 0) {
                this.itemStatus = 0;
            }

            if(preQuery.getPmin() != null) {
                ((EditText) findViewById(R.id.editTextPmin)).setText(preQuery.getPmin().toString());
            }
            if(preQuery.getPmax() != null) {
                ((EditText) findViewById(R.id.editTextPmax)).setText(preQuery.getPmax().toString());
            }
        }

        // This runs even without a pre-query, so the first display shows the unspecified labels.
        updateLabels();
    }
}
