package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message passed as EXTRA_COMP_MSG after a register or update, and leads back home.
 */
public class CompleteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);

        TextView message = (TextView) findViewById(R.id.textViewCompMsg);
        message.setText(getIntent().getStringExtra("net.lanvevio.fmw.EXTRA_COMP_MSG"));
    }

    /**
     * CLEAR_TOP without SINGLE_TOP makes a MainActivity already on the stack start again with this
     * intent, so its onStart reads EXTRA_FROM (a String) from getIntent().
     */
    public void onClickBackHome(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("net.lanvevio.fmw.EXTRA_FROM", CompleteActivity.class.getName());
        startActivity(intent);
        finish();
    }
}
