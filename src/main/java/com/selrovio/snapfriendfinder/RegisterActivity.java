/*
 * Collects a username, email and two password entries, validates them, and posts them to the
 * registration endpoint. A click on the register button runs validateAndRegister, which fills the
 * shared userData object field by field and stops at the first failing check with an alert. When
 * every check passes, a modal progress dialog is shown and sendRegisterRequest fires an
 * asynchronous POST. The callback dismisses that dialog and then either stores the returned token
 * and id, clears the demo email and opens profile creation, or shows the server message or a
 * connection error. The progressDialog field is the state shared between the UI thread and the
 * network callback.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pushbots.push.Pushbots;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    EditText usernameInput;
    EditText emailInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    Button tosButton;
    Button registerButton;

    /**
     * Holds the values of the current attempt; each attempt overwrites its fields one by one, so
     * an attempt that stops early can leave values from an earlier attempt in place.
     */
    AppSettings userData = new AppSettings();
    OkHttpClient httpClient = new OkHttpClient();
    /**
     * Null until the first showProgressDialog call, and replaced on each attempt; the response and
     * failure paths read it to dismiss the spinner.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, because findViewById searches the content view set here.
        setContentView(R.layout.activity_register);

        initViews();
    }

    public void initViews() {
        usernameInput = (EditText) (findViewById(R.id.txt_username_id));
        emailInput = (EditText) (findViewById(R.id.txt_email_id));
        passwordInput = (EditText) (findViewById(R.id.txt_password_id));
        confirmPasswordInput = (EditText) (findViewById(R.id.txt_confirm_password_id));
        tosButton = (Button) (findViewById(R.id.btn_tos_id));
        registerButton = (Button) (findViewById(R.id.btn_register_id));

        tosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands ApiConfig.privacyPolicyUrl to any app that handles ACTION_VIEW, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ApiConfig.privacyPolicyUrl));
                startActivity(browserIntent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndRegister();
            }
        });
    }

    /**
     * The nested ifs stop at the first blank field, and getTextOrNull has already shown the
     * "complete fields" alert for it, so only one alert appears; the request is sent only after a
     * password match and an email format check.
     */
    public void validateAndRegister() {
        if (getTextOrNull(usernameInput) != null) {
            if (containsWhitespace(usernameInput.getText().toString())) {
                showAlertDialog("",getResources().getString(R.string.username_cannot_contain_white_space));
            } else {
                // Stored lowercased, for example "Alice" becomes "alice"; the whitespace test
                // above runs on the raw text.
                userData.setUsername(getTextOrNull(usernameInput).toLowerCase());
                if (getTextOrNull(emailInput) != null) {
                    userData.setUserEmail(getTextOrNull(emailInput));
                    if (getTextOrNull(passwordInput) != null) {
                        userData.setPassword(getTextOrNull(passwordInput));
                        if (getTextOrNull(confirmPasswordInput) != null) {
                            userData.setConfirmPassword(getTextOrNull(confirmPasswordInput));

                            // Runs before the email check, so a bad email together with mismatched
                            // passwords reports only the mismatch.
                            if (!userData.getPassword().equals(userData.getConfirmPassword())) {
                                showAlertDialog("", getResources().getString(R.string.password_dont_much));
                            } else if (!isValidEmail(emailInput.getText().toString())) {
                                showAlertDialog("", getResources().getString(R.string.email_not_valid));
                            } else {
                                // Shown before the request so that the callbacks find
                                // progressDialog set and can dismiss it.
                                showProgressDialog();
                                sendRegisterRequest(userData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans until the first character that Character.isWhitespace accepts, so "jo hn" returns true
     * at index 2; null or "" returns false.
     */
    public static boolean containsWhitespace(String username) {
        boolean result = false;
        if (username != null) {
            for (int i = 0; i < username.length(); i++) {
                if (Character.isWhitespace(username.charAt(i))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the text, or null for a field that Global.isBlank rejects; the null case also opens
     * the "complete fields" alert as a side effect, so every call on a blank field produces
     * another dialog.
     */
    private String getTextOrNull(EditText node) {
        String value = null;
        if (!((Global) getApplication()).isBlank(node)) {
            value = node.getText().toString();
        } else {
            showAlertDialog("", getResources().getString(R.string.alert_complete_fields));
        }
        return value;
    }

    /**
     * An empty or null input returns false before the regex runs; Patterns.EMAIL_ADDRESS must
     * match the whole string, not a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String cloudinaryApiKey = "YOUR_APP_ID";

    /**
     * Sends username, email and password as a form-encoded POST; the confirmation is checked
     * locally and is not sent. enqueue returns at once, and both callbacks run on an OkHttp worker
     * thread.
     */
    private void sendRegisterRequest(AppSettings appSettings) {
        FormBody requestBody = new FormBody.Builder()
                .add("username", appSettings.getUsername())
                .add("email", appSettings.getUserEmail())
                .add("password", appSettings.getPassword())
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.registerUrl)
                .post(requestBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            // Covers failures with no HTTP response; showConnectionError dismisses the spinner and
            // posts its alert to the UI thread.
            @Override
            public void onFailure(Call call, IOException throwable) {
                // CONNECTION ERROR
                showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The progress dialog cannot be cancelled by the user, so it is closed here for
                // every HTTP outcome before the body is examined.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    // string() reads the entire body and closes it, so this branch needs no
                    // separate close.
                    String jsonData = response.body().string();

                    JSONObject jResult = null;
                    try {
                        jResult = new JSONObject(jsonData);
                        String success = jResult.getString("success");
                        // Boolean.valueOf gives true only for "true" in any letter case; "1" or
                        // "yes" gives false and takes the server-message branch.
                        Boolean isSuccess = Boolean.valueOf(success);

                        if (isSuccess) {
                            String token = jResult.getString("token");
                            String id = jResult.getString("id");

                            // Saves the session, clears the demo email and then starts
                            // CreateProfileActivity; this activity is not finished, so it stays on
                            // the back stack.
                            saveSession(token, id);
                            setStatusMessage("");
                            openCreateProfile();
                        } else {
                            // A response without a "msg" key throws JSONException and ends in the
                            // connection-error alert instead.
                            final String msg = jResult.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("", msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // JSON error
                        showConnectionError();
                    }
                } else {
                    // A non-2xx body is closed without being read so that the connection is
                    // released.
                    response.body().close();
                    showConnectionError();
                }
            }
        });
    }


    /**
     * Stores the token and user id through Global.writeFile and then registers the device with
     * Pushbots, using Global's current user id as the alias after both writes.
     */
    public void saveSession(String session, String userId) {
        ((Global) getApplication()).writeFile("TOKEN", session);
        ((Global) getApplication()).writeFile("USER_ID", userId);

        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().setAlias(((Global) getApplication()).getCurrentUserId());
    }

    /**
     * Replaces Global's demo email with the given value; UserProfileActivity compares that value
     * with ApiConfig.defaultEmail to decide between the login prompt and the add button.
     */
    public void setStatusMessage(String status) {
        Global global = (Global) getApplicationContext().getApplicationContext();
        global.setDemoEmail(status);
    }

    public void openCreateProfile() {
        Intent intent = new Intent(getApplicationContext(), CreateProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Can be called from any thread; only the alert is moved to the UI thread through
     * runOnUiThread.
     */
    public void showConnectionError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
            }
        });
    }

    /**
     * Builds a new dialog on every call and must run on the UI thread; an empty title or body
     * keeps whatever text the layout defines.
     */
    public void showAlertDialog(String title, String body) {
        final Dialog dialog;
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        // Android requires window features to be requested before any content is added, so this
        // must precede addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        int mylayout = R.layout.show_alert_dialog;
        LayoutInflater mInflater = LayoutInflater.from(this);
        View myView = mInflater.inflate(mylayout, null);
        // Converts dp to pixels with rounding: at density 2.0, 325 × 2 + 0.5 = 650.5 gives 650 px
        // wide and 300 dp gives 600 px tall.
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                (int) (325 * scale + 0.5f), (int) (300 * scale + 0.5f));

        dialog.addContentView(myView, textParam);
        myView.setBackgroundResource(R.drawable.rectange_image);


        TextView txtTitle = (TextView) myView.findViewById(R.id.txt_alert_title_id);
        TextView txtBody = (TextView) myView.findViewById(R.id.txt_alert_body_id);

        if (!title.equals("")) {
            txtTitle.setText(title);
        }

        if (!body.equals("")) {
            txtBody.setText(body);
        }

        Button btnOk = (Button) myView.findViewById(R.id.btn_alert_ok_id);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Overwrites progressDialog on every call and makes it non-cancelable, so only the request
     * callbacks can close it.
     */
    public void showProgressDialog() {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        progressDialog = new Dialog(this);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.color0Alpha);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);


        int mylayout = R.layout.show_progress_dialog;
        LayoutInflater mInflater = LayoutInflater.from(this);
        View myView = mInflater.inflate(mylayout, null);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                (int) (120 * scale + 0.5f), (int) (120 * scale + 0.5f));

        progressDialog.addContentView(myView, textParam);

        ImageView progressImageView = (ImageView) myView.findViewById(R.id.img_progress_dialog_id);

        Animation rotationAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_anim);
        // Sets the spin period to one second, overriding any duration defined in the animation
        // resource.
        rotationAnim.setDuration(1000);
        progressImageView.startAnimation(rotationAnim);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
