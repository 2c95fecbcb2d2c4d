/*
 * Lets the user turn a free-shipping filter on or off and hands the choice back to the activity
 * that started it. On entry an int extra pre-checks the box when it equals 1. After that the
 * checkbox widget is the only state until a button is pressed. OK and the unspecified row each put
 * an int under deliveryCostExtraKey, call setResult with RESULT_OK and finish. The back arrow
 * finishes with no result at all.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class SelectDeliveryCostActivity extends AppCompatActivity {

    /**
     * Callers must read the returned int under this name, which differs from the
     * SHIPPING_COST_ARG_KEY name used for the incoming argument.
     */
    public static String deliveryCostExtraKey = "DELIVERY_COST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_delivery_cost);

        // A missing extra yields -1, so only an explicit 1 pre-checks the box; 0, -1 or any other
        // value leaves the layout's default.
        int shippingCost = getIntent().getIntExtra("SHIPPING_COST_ARG_KEY", -1);
        if (shippingCost == 1) {
            CheckBox checkboxFreeShipping = (CheckBox) this.findViewById(R.id.checkboxFreeShipping);
            checkboxFreeShipping.setChecked(true);
        }

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });

        LinearLayout layoutUnspecified = (LinearLayout) findViewById(R.id.layoutUnspecified);
        layoutUnspecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int enableFreeShipping = 0;
                // The class set on this Intent does not route the result; setResult delivers it to
                // whichever activity started this one for a result.
                Intent returnIntent = new Intent(SelectDeliveryCostActivity.this, DetailSearchActivity.class);
                returnIntent.putExtra(deliveryCostExtraKey, enableFreeShipping);
                // The unspecified row returns 0, the same as OK with the box
                // clear.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // OK
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkboxFreeShipping = (CheckBox) SelectDeliveryCostActivity.this.findViewById(R.id.checkboxFreeShipping);
                // Checked maps to 1 and clear maps to 0, the same encoding that pre-checks the box
                // on entry, so a returned value can be passed back in unchanged.
                int enableFreeShipping = 0;
                if (checkboxFreeShipping.isChecked()) {
                    enableFreeShipping = 1;
                }
                Intent returnIntent = new Intent(SelectDeliveryCostActivity.this, DetailSearchActivity.class);
                returnIntent.putExtra(deliveryCostExtraKey, enableFreeShipping);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // layoutFreeShipping
        LinearLayout layoutFreeShipping = (LinearLayout) findViewById(R.id.layoutFreeShipping);
        layoutFreeShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the box, so the row and the checkbox itself
                // change the same state.
                CheckBox checkboxFreeShipping = (CheckBox) SelectDeliveryCostActivity.this.findViewById(R.id.checkboxFreeShipping);
                checkboxFreeShipping.setChecked(!checkboxFreeShipping.isChecked());
            }
        });
    }
}
