/*
 * Shows the signed-in state and the accounts linked to the current user ID, and handles logout,
 * unlinking, login and adding a spare account. Each onResume runs refreshAccountState, which first
 * resets the views from the stored access-token check and then fills them in from an asynchronous
 * profile request. That response also sets linkedAccounts and currentUserId, and showUnlinkConfirm
 * later reads linkedAccounts to choose its warning text. The unlink path runs from the
 * confirmation dialog to onComplete, then to a release request, and only on a 200 status to
 * logout. logout clears the stored sign-in, redraws the screen and sends the device token again.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceTokenRegistLoader;
import net.lanvevio.fmw.api.ProfilesLoader;
import net.lanvevio.fmw.api.ReleaseLoader;
import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.SearchConditionDto;
import net.lanvevio.fmw.fragment.ConfirmDialogFragment;
import net.lanvevio.fmw.listener.OnCompleteListener;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, OnCompleteListener {
    /**
     * Used as the log tag by the activity's own log calls, but response bodies are logged under
     * the separate tag "result".
     */
    private static String TAG = "SettingActivity";
    private TextView loginStatusView;
    private TextView loginUserNameView;
    private TextView loginServiceNameView;
    private TextView loginEmailView;
    private TextView uidView;
    private TextView otherAccountInfoView;
    private Button loginButton;
    private Button logoutButton;
    private Button unlinkButton;
    private Button addAccountButton;

    /**
     * Holds every account from the last profile response, including the one currently signed in,
     * so a size of 1 means no spare account exists. Each refresh replaces it with an empty list
     * before the response arrives.
     */
    private List<net.lanvevio.fmw.dto.SearchConditionDto> linkedAccounts;

    /**
     * Set from the response's currentLoginUserId and may stay null. Together with the service
     * number it picks which account entry is shown as the signed-in one.
     */
    private String currentUserId;

    /**
     * Opens the same login screen as the login button, but with the spare-account extra set to
     * true.
     */
    private void openAddAccount() {
        openLogin(true);
    }

    /**
     * The boolean travels to LoginActivity as a boolean extra under a fixed key, and the login
     * button passes false.
     */
    private void openLogin(boolean asSpareAccount) {
        Intent loginIntent = new Intent(SettingActivity.this, LoginActivity.class);
        // With CLEAR_TOP, an existing LoginActivity instance in the task is brought forward and
        // the activities above it are removed, so no second copy is stacked.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("net.lanvevio.fmw.EXTRA_AS_SPARE_ACCOUNT", asSpareAccount);
        startActivity(loginIntent);
        // Closes this settings screen after starting login, so it is not left in the back stack
        // behind LoginActivity.
        finish();
    }

    // ログイン中アカウントの連携解除をサーバに要求し、成功したらログアウトする。
    private void unlinkSpareAccount() {
        // Only onResult acts, so start, progress and cancel events have no visible effect.
        final AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onResult(JSONObject result) {
                // A null result is the only case reported as a communication or server error, and
                // nothing is unlinked.
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(SettingActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());
                    try {
                        // Any status other than the string "200" shows the server's errorMessage
                        // and returns before logout, so the user stays signed in.
                        if (!"200".equals(result.getString("status"))) {
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if ("200".equals(result.getString("status"))) {
                            String successMessage = result.getString("successMessage");
                            Toast.makeText(SettingActivity.this, successMessage, Toast.LENGTH_LONG).show();
                            // Logout happens only after the server confirms the release, so a
                            // failed unlink never clears the local sign-in.
                            logout();
                        } else {
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        // A missing key, such as successMessage on a 200 response, ends up here:
                        // nothing is shown to the user and logout is skipped.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };

        // The release request gets only the callback. Which account is released is decided by the
        // loader from the two activity references passed to start.
        ReleaseLoader loader = new ReleaseLoader(callback);
        loader.start(this, this);
    }

    private void showUnlinkConfirm() {
        String message;
        // Because the list includes the signed-in account, a list of exactly one account, or the
        // empty or null list before any profile response, gets the warning that the alert list may
        // become unreachable. Two or more accounts get the message saying a spare account still
        // gives access.
        if (linkedAccounts == null || linkedAccounts.size() <= 1) {
            message =  "予備連携アカウントがないため、今のアラートリストにアクセスできなくなるかもしれませんが、連携解除しますか？";
        } else {
            message = "アカウント連携を解除しますか？ 予備連携アカウントでログインすれば今のアラートリストにアクセスできます。";
        }
        ConfirmDialogFragment confirmDialog =
                ConfirmDialogFragment.newInstance("アカウント連携解除の確認", message);
        // Registers this activity as the dialog's OnCompleteListener. onComplete is the method
        // that starts unlinkSpareAccount.
        confirmDialog.setListener(this);
        // Uses the platform getFragmentManager rather than the support fragment manager, and shows
        // the dialog under a fixed tag.
        confirmDialog.show(this.getFragmentManager(), "span_setting_dialog2");
    }

    /**
     * Registers the given device token with the server. Success is only logged, while a null
     * result or a non-200 status is shown as a toast.
     */
    private void sendTokenToServer(String token) {
        Log.i(TAG, "start sendRegistrationToServer");

        final AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(SettingActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());
                    try {

                        if (!"200".equals(result.getString("status"))) {
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if ("200".equals(result.getString("status"))) {
                            Log.i(TAG, "success to register token.");
                        } else {
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        // JSON errors in the token response are only printed, so a malformed reply
                        // fails silently.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };

        DeviceTokenRegistLoader loader = new DeviceTokenRegistLoader(callback);
        loader.load(this, this, token);
    }

    /**
     * ログアウト
     */
    private void logout() {
        // refreshAccountState must run after signOut because it re-reads isAccessTokenValid to
        // decide which buttons and fields to show.
        UserPrefs.signOut(this, true);
        refreshAccountState();

        Toast.makeText(SettingActivity.this, "ログアウトしました", Toast.LENGTH_LONG).show();

        // The token is fetched after sign-out and sent only when it is non-empty. A null or empty
        // token skips the server call completely.
        String token = UserPrefs.fetchAndSyncDeviceToken(this);
        if (!TextUtils.isEmpty(token)) {
            sendTokenToServer(token);
        }
    }

    /**
     * Works in two phases. A synchronous reset sets buttons and placeholder text from the local
     * token check, and then a profile request fills in the real values. The request is started
     * whether or not the user is signed in.
     */
    private void refreshAccountState() {
        // UIの初期表示
        linkedAccounts = new ArrayList<>();
        otherAccountInfoView.setText("");
        currentUserId = null;

        // Only this local check decides button visibility. The profile response changes texts but
        // never visibility.
        boolean alreadyLogin = UserPrefs.isAccessTokenValid(this);

        String nameStr = "ゲスト", statusStr = "ログインしていません";
        if (alreadyLogin) {
            logoutButton.setVisibility(View.VISIBLE);
            unlinkButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

            loginServiceNameView.setVisibility(View.VISIBLE);
            loginEmailView.setVisibility(View.VISIBLE);
            addAccountButton.setVisibility(View.VISIBLE);

            // The "(取得中)" placeholders stay until a successful response replaces them. On error or
            // a JSON exception they remain on screen.
            statusStr = "ログイン中アカウント：";
            nameStr = "(取得中)";
        } else {
            logoutButton.setVisibility(View.GONE);
            unlinkButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

            loginServiceNameView.setVisibility(View.GONE);
            loginEmailView.setVisibility(View.GONE);
            addAccountButton.setVisibility(View.GONE);
        }
        loginStatusView.setText(statusStr);
        loginUserNameView.setText(nameStr);
        loginServiceNameView.setText("(取得中)");
        loginEmailView.setText("(取得中)");

        // プロフィール取得APIを呼び出し、見た目上の情報を差し替える。
        final AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(SettingActivity.this, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("result", result.toString());

                    try {
                        // Every field read below uses a throwing getter, so a missing accounts,
                        // currentLoginService or uid key aborts the whole update in the catch
                        // block.
                        if ("200".equals(result.getString("status"))) {
                            JSONArray accounts = result.getJSONArray("accounts");
                            Integer currentLoginService = result.getInt("currentLoginService");
                            // Cleared again before the optional read, so a JSON null for
                            // currentLoginUserId leaves it null. In that case no entry can match
                            // as the current account.
                            currentUserId = null;
                            if (!result.isNull("currentLoginUserId")) {
                                currentUserId = result.getString("currentLoginUserId");
                            }

                            String uid = result.getString("uid");
                            // The user ID line is set before the token check below, so it is
                            // updated even when the account list is skipped.
                            uidView.setText("ユーザID：" + uid);
                            String otherAccountInfoStr = "同じユーザIDに紐づく予備連携アカウント：\n";

                            // The token is checked again when the response arrives. If it is no
                            // longer valid, the account list, linkedAccounts and the spare-account
                            // text keep their reset values.
                            if (UserPrefs.isAccessTokenValid(SettingActivity.this)) {
                                List<SearchConditionDto> tempAccounts = new ArrayList<SearchConditionDto>();
                                for (int i = 0; i < accounts.length(); i++) {
                                    SearchConditionDto account = new SearchConditionDto();
                                    JSONObject jsonAccount = accounts.getJSONObject(i);
                                    account.setAccountId(jsonAccount.getString("accountId"));
                                    account.setService(jsonAccount.getInt("service"));
                                    account.setUserId(jsonAccount.getString("userId"));
                                    account.setUid(jsonAccount.getString("uid"));
                                    // name, email and img are optional and left unset when null,
                                    // while accountId, userId, uid, modified and created are
                                    // required.
                                    if (!jsonAccount.isNull("name")) {
                                        account.setName(jsonAccount.getString("name"));
                                    }
                                    if (!jsonAccount.isNull("email")) {
                                        account.setEmail(jsonAccount.getString("email"));
                                    }
                                    if (!jsonAccount.isNull("img")) {
                                        account.setImg(jsonAccount.getString("img"));
                                    }
                                    account.setModified(jsonAccount.getLong("modified"));
                                    account.setCreated(jsonAccount.getLong("created"));

                                    tempAccounts.add(account);

                                    int service = jsonAccount.getInt("service");
                                    // An unknown service number leaves the name empty and only
                                    // logs a warning. The account is still listed, for example as
                                    // "・ " followed by the email.
                                    String serviceName = "";
                                    if (AppConstants.TOKEN_SERVICE_GOOGLE.intValue() == service) {
                                        serviceName = "Google";
                                    } else if (AppConstants.TOKEN_SERVICE_FACEBOOK.intValue() == service) {
                                        serviceName = "Facebook";
                                    } else if (AppConstants.TOKEN_SERVICE_APPLE.intValue() == service) {
                                        serviceName = "Apple";
                                    } else {
                                        Log.w(TAG, "exceptional case. service:" + service);
                                    }

                                    // These fallbacks are used only for display. A Facebook entry
                                    // with a null email is listed as "・Facebook メアド不明".
                                    String accountName = "名前不明";
                                    String email = "メアド不明";
                                    if (!jsonAccount.isNull("name")) {
                                        accountName = jsonAccount.getString("name");
                                    }
                                    if (!jsonAccount.isNull("email")) {
                                        email = jsonAccount.getString("email");
                                    }

                                    // The current account must match on both service and user ID.
                                    // Every other account
                                    // becomes one "・service email" line.
                                    if (jsonAccount.getInt("service") == currentLoginService && account.getUserId().equals(currentUserId)) {
                                        // If several entries match, the last one wins, because
                                        // each match overwrites the same views.
                                        loginUserNameView.setText(accountName);
                                        loginServiceNameView.setText("ログインサービス：" + serviceName);
                                        loginEmailView.setText("メールアドレス：" + email);
                                        unlinkButton.setText("ログイン中アカウントの連携解除");
                                    } else {
                                        otherAccountInfoStr += "・" + serviceName + " " + email + "\n";
                                    }
                                }

                                // Assigned only after the whole loop succeeds. A JSONException
                                // part-way through leaves the empty list from the reset, and the
                                // spare-account text stays blank.
                                linkedAccounts = tempAccounts;

                                // The count includes the signed-in account, so a single account
                                // gives the header followed by "なし". Zero accounts give the same
                                // text.
                                if (tempAccounts.size() <= 1 ) {
                                    otherAccountInfoStr += "なし";
                                }
                                otherAccountInfoView.setText(otherAccountInfoStr);
                            }
                        } else {
                            // A non-200 profile status shows errorMessage, and the placeholders
                            // and reset values stay in place.
                            String errorMessage = result.getString("errorMessage");
                            Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        };

        // The profile request is sent even for a guest. A 200 response then still sets the user ID
        // line, but the account list is skipped by the token check above.
        ProfilesLoader loader = new ProfilesLoader(callback);
        loader.start(this, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onComplete() {
        // Runs the unlink request, which is the only action tied to the dialog listener registered
        // in showUnlinkConfirm.
        unlinkSpareAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs the request and result codes. The result itself is left to the superclass.
        Log.d(TAG, "onActivityResult() requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // Sends each of the four buttons to its action by view id. Clicks on views with any other
        // id do nothing.
        if (v.getId() == R.id.buttonLogout) {
            logout();
        } else if (v.getId() == R.id.buttonRelease) {
            showUnlinkConfirm();
        } else if (v.getId() == R.id.button_login_total) {
            openLogin(false);
        } else if (v.getId() == R.id.buttonAddAccount) {
            openAddAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        ImageView ibHome = (ImageView) findViewById(R.id.imageViewBack);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image closes the screen without starting another activity.
                finish();
            }
        });

        loginStatusView = (TextView) findViewById(R.id.textView_loginStatus);
        loginUserNameView = (TextView) findViewById(R.id.textView_loginUserName);
        loginServiceNameView = (TextView) findViewById(R.id.textView_loginServiceName);
        loginEmailView = (TextView) findViewById(R.id.textView_loginEmail);
        uidView = (TextView) findViewById(R.id.textView_uid);
        otherAccountInfoView = (TextView) findViewById(R.id.textView_otherAccountInfo);

        loginButton = (Button) findViewById(R.id.button_login_total);
        logoutButton = (Button) findViewById(R.id.buttonLogout);
        unlinkButton = (Button) findViewById(R.id.buttonRelease);
        addAccountButton = (Button) findViewById(R.id.buttonAddAccount);

        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        unlinkButton.setOnClickListener(this);
        addAccountButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume rebuilds the account display each time the screen comes back
        // to the foreground, not only on first creation.
        refreshAccountState();
    }

}
