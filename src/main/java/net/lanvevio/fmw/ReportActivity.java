/*
 * Feedback form: the user picks a type, writes a message and sends it through ReportRegistLoader,
 * while a WebView shows a response page and a button opens a Twitter account. The spinner shows
 * FEEDBACK_TYPE_LABELS_JA, but the selected position is used to index FEEDBACK_TYPE_KEYS, so the
 * two arrays must match in order and length. During a send the callback shows the progress bar and
 * disables the send button, then restores both when the result arrives or the request is
 * cancelled.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.ReportRegistLoader;
import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.ProfileDto;
import net.lanvevio.fmw.storage.AnalyticsConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
	
	/**
	 * Lets the anonymous callbacks use the activity as a Context.
	 */
	private ReportActivity self = this;
	
	private Spinner typeSpinner;
	private ProgressBar progressBar;
	private Button registButton;
	private EditText messageEdit;

	public void onClickGotoTwitter(View v) {
		// Opens with ACTION_VIEW, so whichever installed app handles the URL shows it.
		Uri uri = Uri.parse("https://twitter.com/example_app");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void onClickRegistReport(View v) {
		int position = typeSpinner.getSelectedItemPosition();
		// For example, label index 2 in the spinner sends FEEDBACK_TYPE_KEYS[2] as the type.
		String type = AppConstants.FEEDBACK_TYPE_KEYS[position];
		Log.d("type", type);
		
		// Only zero length is rejected; a message of spaces is still sent.
		if (messageEdit.getText().toString().length() == 0) {
			Toast.makeText(self, "メッセージが未入力です！", Toast.LENGTH_LONG).show();
			return;
		}

		// The installation id goes out as appVersion.
		ProfileDto reqDto = new ProfileDto();
		reqDto.setType(type);
		reqDto.setMessage(messageEdit.getText().toString());
		reqDto.setAppVersion(AnalyticsConstants.getInstallationId(getApplicationContext()));
		reqDto.setSystemName("Android");
		// The API level goes out as text, for example 33 becomes "33".
		reqDto.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
		
		ReportRegistLoader loader = new ReportRegistLoader(new AsyncJsonLoader.Callback() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
				// Disabled while the request is in flight so repeated taps do not send duplicate
				// reports.
				registButton.setEnabled(false);
			}

			@Override
			public void onProgress(int progress) {
			}

            @Override
            public void onResult(JSONObject result) {
				progressBar.setVisibility(View.GONE);
				// Re-enabled both here and in cancel, so either ending restores the form.
				registButton.setEnabled(true);

                if (result == null) {
                    Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("result", result.toString());
                try {
                    String responseStatus = result.getString("status");
                    if (!"200".equals(responseStatus)) {
                        Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG).show();

                        return;
                    }
                    if ("200".equals(responseStatus)) {
                        String successMessage = result.getString("successMessage");
                        Toast.makeText(self, successMessage, Toast.LENGTH_LONG).show();
                        // Cleared only on success; after an error the typed text stays so the user
                        // can send it again.
                        messageEdit.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
				progressBar.setVisibility(View.GONE);
				registButton.setEnabled(true);
            }
        });
		loader.load(this, this, reqDto);		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		ImageView backImage = (ImageView) findViewById(R.id.imageViewBack);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		typeSpinner = (Spinner) findViewById(R.id.spinnerType);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		registButton = (Button) findViewById(R.id.buttonRegistReport);
		messageEdit = (EditText) findViewById(R.id.editTextMessage);
		
		// Sets the idle state explicitly, so the layout's defaults do not decide it.
		progressBar.setVisibility(View.GONE);
		registButton.setEnabled(true);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Labels are added in array order, keeping each spinner position aligned with the same
		// index in FEEDBACK_TYPE_KEYS.
		for (String type : AppConstants.FEEDBACK_TYPE_LABELS_JA) {
			adapter.add(type);
		}
		
		typeSpinner.setAdapter(adapter);
		// Only logs the choice; the type is read from the spinner when the report is sent.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
									   View view,
									   int position,
									   long id) {
				Spinner spinner = (Spinner) adapterView;
                String item = (String) spinner.getSelectedItem();
                Log.d("item", item);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
        WebView report = (WebView) findViewById(R.id.webViewReport);
        // With a WebViewClient set, links in the page open inside this WebView instead of an
        // external browser.
        report.setWebViewClient(new WebViewClient());
        report.getSettings().setJavaScriptEnabled(true);
        // The millisecond timestamp makes every URL distinct, so each visit fetches the page
        // instead of reusing a cached copy.
        report.loadUrl("https://www.app.example/app/report_res.html?t=" + (new Date()).getTime());
	}
}
