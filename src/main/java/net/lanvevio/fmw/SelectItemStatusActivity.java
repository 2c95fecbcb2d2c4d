/*
 * Lets the user filter items by selling or sold-out status and returns one int to the starting
 * activity: 1 for sold out, 0 for selling and -1 for no filter. The same encoding arrives as an
 * int extra and pre-checks at most one box. The two boxes are independent rather than exclusive,
 * so OK must resolve all four combinations. The unspecified row always returns -1, and the back
 * arrow finishes with no result.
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

public class SelectItemStatusActivity extends AppCompatActivity {

    /**
     * Callers read the returned int under this name, not under the SALES_STATUS_ARG_KEY name used
     * for input.
     */
    public static String itemStatusExtraKey = "ITEM_STATUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item_status);

        // A missing extra gives -1, which checks neither box; values other than 0 or 1 are handled
        // the same way.
        int soldoutParam = getIntent().getIntExtra("SALES_STATUS_ARG_KEY", -1);
        if (soldoutParam == 1) {
            CheckBox checkboxSoldOut = (CheckBox) this.findViewById(R.id.checkboxSoldOut);
            checkboxSoldOut.setChecked(true);
        } else if (soldoutParam == 0) {
            CheckBox checkboxSelling = (CheckBox) this.findViewById(R.id.checkboxSelling);
            checkboxSelling.setChecked(true);
        }

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller sees RESULT_CANCELED and receives
                // none of the toggled state.
                finish();
            }
        });

        LinearLayout layoutUnspecified = (LinearLayout) findViewById(R.id.layoutUnspecified);
        layoutUnspecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 here matches what OK returns when both boxes or neither box is checked.
                int soldoutValue = -1;
                Intent returnIntent = new Intent(SelectItemStatusActivity.this, DetailSearchActivity.class);
                returnIntent.putExtra(itemStatusExtraKey, soldoutValue);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // OK
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting at -1 covers the neither-checked case, which no branch below sets
                // explicitly.
                int soldoutValue = -1;
                // Both or neither checked means no status filter
                if (((CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSoldOut)).isChecked() && ((CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSelling)).isChecked()) {
                    soldoutValue = -1;
                } else if (((CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSoldOut)).isChecked()) {
                    soldoutValue = 1;
                } else if (((CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSelling)).isChecked()) {
                    soldoutValue = 0;
                }
                Intent returnIntent = new Intent(SelectItemStatusActivity.this, DetailSearchActivity.class);
                returnIntent.putExtra(itemStatusExtraKey, soldoutValue);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // layoutSelling
        LinearLayout layoutSelling = (LinearLayout) findViewById(R.id.layoutSelling);
        // Toggling one box does not clear the other, which is how both can end up checked.
        layoutSelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkboxSelling = (CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSelling);
                checkboxSelling.setChecked(!checkboxSelling.isChecked());
            }
        });

        // layoutSoldOut
        LinearLayout layoutSoldOut = (LinearLayout) findViewById(R.id.layoutSoldOut);
        layoutSoldOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the selling row, this flips only its own box and leaves the final value to
                // be resolved when OK is pressed.
                CheckBox checkboxSoldOut = (CheckBox) SelectItemStatusActivity.this.findViewById(R.id.checkboxSoldOut);
                checkboxSoldOut.setChecked(!checkboxSoldOut.isChecked());
            }
        });
    }


}
