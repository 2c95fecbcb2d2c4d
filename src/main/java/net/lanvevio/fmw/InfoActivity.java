/*
 * Shows the app's version name on the info screen, read through WatchStore.getVersionName and
 * prefixed with a fixed label.
 */
package net.lanvevio.fmw;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.lanvevio.fmw.common.WatchStore;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // getVersionName returns an empty string when the package lookup fails, so the label then
        // shows only its prefix.
        String myVersion = WatchStore.getVersionName(this.getApplicationContext());
        ((TextView) findViewById(R.id.textViewVersionName)).setText("バージョン " + myVersion);
    }
}
