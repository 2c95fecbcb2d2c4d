/*
 * Runs the sign-in screen. The user must accept the terms before the Google sign-in button
 * appears, and Google sign-in then yields an ID token that AccountLoader sends to the server.
 * onCreate builds the Google API client and wires the terms buttons. Tapping sign-in runs signIn,
 * and its result returns through onActivityResult to handleSignInResult. On a status of "200" the
 * access token, refresh token and expiry are stored in UserPrefs and the app goes to MainActivity;
 * other outcomes show a toast or only a log. The spare-account flag read from the intent travels
 * with the token request.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Date;

import net.lanvevio.fmw.api.AccountLoader;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン画面。
 */
public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    private static String TAG = "LoginActivity";

    /**
     * This request code ties the sign-in intent started in signIn to the check in
     * onActivityResult.
     */
    private static int REQUEST_SIGN_IN = 1;

    /**
     * signIn and onActivityResult both use this client, which onCreate builds.
     */
    private GoogleApiClient googleApiClient;

    private SignInButton signInButton;
    private Button openTermsButton;
    private Button agreeTermsButton;

    /**
     * スペアアカウント作成処理かどうかフラグ。
     */
    private boolean isSpareAccount;

    /**
     * CLEAR_TOP removes any activities above an existing MainActivity in the task. finish closes
     * the login screen so that going back does not return to it.
     */
    private void goToMain() {
        Intent it = new Intent(getApplicationContext(), MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play Servicesへの接続失敗時は何もしない。
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.i(TAG, "status:"+result.getStatus().toString());
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            // A success with no account is only logged, with no toast.
            if (acct == null) {
                Log.i(TAG, "fail to sign in google.");
                return;
            }
            Log.d(TAG, "acct.getEmail():" + acct.getEmail());
            Log.d(TAG, "acct.getId():" + acct.getId());
            Log.d(TAG, "acct.getIdToken() is null:" + (acct.getIdToken() == null));

            AccountLoader loader = new AccountLoader(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onResult(JSONObject result) {
                    // A null result is reported to the user as a network or server error.
                    if (result == null) {
                        Log.w(TAG, "result is null");
                        Toast.makeText(LoginActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // トークンを含むためステータスのみ出力
                    Log.d("result", "status:" + result.optString("status"));

                    try {
                        // statusが200でない場合はエラーが発生している
                        if (!"200".equals(result.getString("status"))) {
                            // The status is compared as a string, and any value other than "200"
                            // shows the server's errorMessage.
                            Toast.makeText(LoginActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        String status = result.getString("status");
                        // A missing tokenInfo or token key throws JSONException, which is only
                        // printed, leaving the user on this screen with no message.
                        JSONObject tokenInfo = result.getJSONObject("tokenInfo");
                        if ("200".equals(status)) {
                            String accessToken = tokenInfo.getString("accessToken");
                            String refreshToken = tokenInfo.getString("refreshToken");
                            int expire = tokenInfo.getInt("expire");
                            // All three values are saved before goToMain, so they are stored by
                            // the time this screen closes.
                            UserPrefs.saveAccessToken(accessToken, LoginActivity.this);
                            UserPrefs.saveRefreshToken(refreshToken, LoginActivity.this);
                            UserPrefs.saveAccessTokenExpire(expire, LoginActivity.this);

                            // Main画面へ遷移
                            goToMain();
                        } else {
                            // 失敗時
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancel() {

                }
            });

            // The Google ID token and the spare-account flag go to the server, and the reply
            // arrives in onResult above.
            loader.load(this, this,
                    AppConstants.TOKEN_SERVICE_GOOGLE, acct.getIdToken(), isSpareAccount);
        } else {
            // error
            Toast.makeText(this, "ログインに失敗しました", Toast.LENGTH_LONG).show();
        }
    }

    private void signIn() {
        // signOut runs first so that each tap starts a fresh sign-in instead of reusing the
        // account already signed in.
        GoogleSignInApi api = Auth.GoogleSignInApi;
        api.signOut(googleApiClient);
        Intent signInIntent = api.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode:"+requestCode+", resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == REQUEST_SIGN_IN) {
            // The returned intent is turned into a GoogleSignInResult, and handleSignInResult
            // decides between success and the failure toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "result.getStatus():"+result.getStatus());
            handleSignInResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");

        // Only the sign-in button is registered with this listener, and other ids fall through
        // with no action.
        switch (v.getId()) {
            case R.id.buttonLogin:signIn();break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        // The flag is false when the extra is absent, which means an ordinary account sign-in.
        isSpareAccount = intent.getBooleanExtra("net.lanvevio.fmw.EXTRA_AS_SPARE_ACCOUNT", false);


        ImageView buttonBack = (ImageView) findViewById(R.id.imageViewBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set the dimensions of the sign-in button.
        signInButton = (SignInButton) findViewById(R.id.buttonLogin);
        signInButton.setSize(SignInButton.SIZE_WIDE);

        // googleplus ログイン処理
        Scope mScope = new Scope(Scopes.PLUS_LOGIN);

        // Requests an ID token for the server's client id, plus the email. handleSignInResult
        // sends that ID token to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("<SERVER_CLIENT_ID>.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // enableAutoManage ties the connection to this activity's lifecycle and routes connection
        // failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // set onClick event.
        signInButton.setOnClickListener(this);


        openTermsButton = (Button) findViewById(R.id.btnOpenTerms);
        agreeTermsButton = (Button) findViewById(R.id.btnAgreeTerms);

        openTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds is appended as a query value, so each open
                // requests a distinct URL.
                String url = "https://app-site.example/terms/?ver=1&t="+new Date().getTime();
                Uri uri = Uri.parse(url);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent2);
            }
        });
        agreeTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing reveals the sign-in button and hides both terms buttons. Nothing is
                // stored, so the terms step repeats each time this screen is created.
                signInButton.setVisibility(View.VISIBLE);
                openTermsButton.setVisibility(View.INVISIBLE);
                agreeTermsButton.setVisibility(View.INVISIBLE);
            }
        });

        // In the initial state sign-in is hidden until the terms are agreed, and INVISIBLE keeps
        // each view's layout space.
        signInButton.setVisibility(View.INVISIBLE);
        openTermsButton.setVisibility(View.VISIBLE);
        agreeTermsButton.setVisibility(View.VISIBLE);
    }
}
