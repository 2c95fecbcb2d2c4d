/*
 * Lets the user choose any of six item-condition codes and returns them as one comma-separated
 * string. On entry a string extra such as "2,5" is parsed and the matching checkboxes are checked.
 * Each condition row then toggles its own box, and the boxes are the only state until a button is
 * pressed. OK rebuilds the string from the boxes, and the unspecified row returns the literal
 * "unspecified"; both set RESULT_OK and finish. The back arrow finishes with no result.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectItemConditionActivity extends AppCompatActivity {

    /**
     * Callers read the returned string under this name; the value is either codes joined by commas
     * or "unspecified", and it is never empty.
     */
    public static String itemConditionExtraKey = "ITEM_CONDITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item_condition);

        // Comma-separated condition codes "1".."6"; check the matching boxes
        String itemCondition = getIntent().getStringExtra("CONDITION_ARG_KEY");
        // A null or empty extra skips parsing, leaving every box as the layout defines it.
        if (!TextUtils.isEmpty(itemCondition)) {
            // split keeps empty middle entries, so "1,,3" yields an empty element that the inner
            // check skips. Entries are not trimmed, so "1, 3" checks box 1, but " 3" matches
            // nothing.
            String[] columns = itemCondition.split(",");
            for (int index = 0; index < columns.length; index++) {
                String data = columns[index];
                if (!TextUtils.isEmpty(data)) {
                    int checkboxId = 0;
                    // Only the exact strings "1" to "6" select a box; "7", "01" or "unspecified"
                    // fall through to continue. A repeated code just checks the same box again.
                    if ("1".equals(data)) {
                        checkboxId = R.id.checkboxCondition1;
                    } else if ("2".equals(data)) {
                        checkboxId = R.id.checkboxCondition2;
                    } else if ("3".equals(data)) {
                        checkboxId = R.id.checkboxCondition3;
                    } else if ("4".equals(data)) {
                        checkboxId = R.id.checkboxCondition4;
                    } else if ("5".equals(data)) {
                        checkboxId = R.id.checkboxCondition5;
                    } else if ("6".equals(data)) {
                        checkboxId = R.id.checkboxCondition6;
                    } else {
                        // This is the only path on which checkboxId stays 0, so findViewById is
                        // never called with 0.
                        continue;
                    }

                    // The cast assumes each of the six ids names a CheckBox in
                    // activity_select_item_condition.
                    CheckBox checkbox = (CheckBox) this.findViewById(checkboxId);
                    checkbox.setChecked(true);
                }
            }
        }

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here sets no result, so the caller gets RESULT_CANCELED and none of the
                // boxes' state.
                finish();
            }
        });

        LinearLayout layoutUnspecified = (LinearLayout) findViewById(R.id.layoutUnspecified);
        layoutUnspecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DetailSearchActivity class on this Intent does not route the result;
                // setResult delivers it to whichever activity started this one for a result.
                Intent returnIntent = new Intent(SelectItemConditionActivity.this, DetailSearchActivity.class);
                returnIntent.putExtra(itemConditionExtraKey, "unspecified");
                // This row ignores the checkboxes and always returns
                // "unspecified".
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // OK
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are collected in a fixed order from 1 to 6, not in the order they arrived,
                // so input "5,2" comes back as "2,5" if left unchanged.
                List<String> itemCondition = new ArrayList<String>();
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition1)).isChecked()) {
                    itemCondition.add("1");
                }
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition2)).isChecked()) {
                    itemCondition.add("2");
                }
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition3)).isChecked()) {
                    itemCondition.add("3");
                }
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition4)).isChecked()) {
                    itemCondition.add("4");
                }
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition5)).isChecked()) {
                    itemCondition.add("5");
                }
                if (((CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition6)).isChecked()) {
                    itemCondition.add("6");
                }

                // Nothing checked counts as unspecified
                Intent returnIntent = new Intent(SelectItemConditionActivity.this, DetailSearchActivity.class);
                if (itemCondition.size() >= 1) {
                    // With boxes 1 and 3 checked the list is ["1","3"], and the extra becomes
                    // "1,3".
                    returnIntent.putExtra(itemConditionExtraKey, TextUtils.join(",", itemCondition));
                } else {
                    // Returning the same word as the unspecified row makes the two ways of
                    // clearing the filter look the same to the caller.
                    returnIntent.putExtra(itemConditionExtraKey, "unspecified");
                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


        // layoutCondition1
        LinearLayout layoutCondition1 = (LinearLayout) findViewById(R.id.layoutCondition1);
        // Tapping anywhere on the row flips its box, so the row and the checkbox itself change the
        // same state; rows 2 to 6 below repeat this pattern with their own ids.
        layoutCondition1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxCondition1 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition1);
                checkboxCondition1.setChecked(!checkboxCondition1.isChecked());
            }
        });

        // layoutCondition2
        LinearLayout layoutCondition2 = (LinearLayout) findViewById(R.id.layoutCondition2);
        layoutCondition2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxCondition2 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition2);
                checkboxCondition2.setChecked(!checkboxCondition2.isChecked());
            }
        });

        // layoutCondition3
        LinearLayout layoutCondition3 = (LinearLayout) findViewById(R.id.layoutCondition3);
        layoutCondition3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxCondition3 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition3);
                checkboxCondition3.setChecked(!checkboxCondition3.isChecked());
            }
        });

        // layoutCondition4
        LinearLayout layoutCondition4 = (LinearLayout) findViewById(R.id.layoutCondition4);
        layoutCondition4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxCondition4 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition4);
                checkboxCondition4.setChecked(!checkboxCondition4.isChecked());
            }
        });

        // layoutCondition5
        LinearLayout layoutCondition5 = (LinearLayout) findViewById(R.id.layoutCondition5);
        layoutCondition5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxCondition5 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition5);
                checkboxCondition5.setChecked(!checkboxCondition5.isChecked());
            }
        });

        // layoutCondition6
        LinearLayout layoutCondition6 = (LinearLayout) findViewById(R.id.layoutCondition6);
        layoutCondition6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler looks its checkbox up again on every click instead of holding it in
                // a field, so it reads the box's state at the moment of the tap.
                CheckBox checkboxCondition6 = (CheckBox) SelectItemConditionActivity.this.findViewById(R.id.checkboxCondition6);
                checkboxCondition6.setChecked(!checkboxCondition6.isChecked());
            }
        });
    }
}
