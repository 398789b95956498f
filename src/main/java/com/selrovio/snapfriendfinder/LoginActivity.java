/*
 * Signs a user in with email and password, or asks the server for a password reset, each by
 * posting a form through the shared httpClient. A button click validates the fields, shows a
 * blocking progress dialog and sends the request. The OkHttp callback runs off the UI thread. It
 * dismisses that dialog, parses the JSON reply, and then either stores the session and routes to
 * the next screen or shows a custom alert. The progressDialog field is shared by
 * showProgressDialog and every response path, and those paths dismiss whichever dialog it last
 * pointed to.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class LoginActivity extends AppCompatActivity{
    Button forgotPasswordButton;
    Button loginButton;
    EditText emailField;
    EditText passwordField;
    /**
     * Holds the dialog from the latest showProgressDialog call. The response handlers and
     * showConnectionError dismiss it through this field.
     */
    Dialog progressDialog;

    /**
     * Reused across login attempts. onLoginClicked overwrites its email and both password fields
     * before each call.
     */
    private AppSettings credentials = new AppSettings();
    OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        bindViews();
    }

    public void bindViews() {
        emailField = (EditText) findViewById(R.id.txt_login_email_id);
        passwordField = (EditText) findViewById(R.id.txt_password_id);
        forgotPasswordButton = (Button) findViewById(R.id.btn_password_forgot_id);
        loginButton = (Button) findViewById(R.id.btn_login_id);

        //set listeners
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPasswordClicked();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });

    }

    public void onForgotPasswordClicked() {
        // The first call, with checkEmail true, decides whether to go on and shows the enter-email
        // alert when the field is blank. The second call reads the same text again to send it.
        if (validateField(emailField, true) != null) {
            showProgressDialog();
            requestPasswordReset(validateField(emailField, false));
        }
    }

    public void onLoginClicked() {
        // The password is checked only after the email is non-blank, so a blank email shows a
        // single alert and sends no request. Once both are filled, both stored password fields get
        // the same text.
        if (validateField(emailField, false) != null) {
            credentials.setUserEmail(validateField(emailField, false));

            if (validateField(passwordField, false) != null) {
                credentials.setPassword(validateField(passwordField, false));
                credentials.setConfirmPassword(validateField(passwordField, false));

                showProgressDialog();
                login(credentials);

            }

        }

    }

    public void login(AppSettings credentials) {

        //signing on with email and password
        FormBody formBody = new FormBody.Builder()
                .add("email", credentials.getUserEmail())
                .add("password", credentials.getPassword())
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.loginUrl)
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is read, so the spinner stops even when
                // parsing later fails.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                //response is not successful
                if(response == null || !response.isSuccessful()) {
                    showConnectionError();

                }
                else {
                    //check response.
                    final String body = response.body().string();
                    try {
                        JSONObject jr = new JSONObject(body);

                        // Boolean.valueOf gives true only for the text true, in any letter case,
                        // and reads any other value as false. All four keys must be present,
                        // because a missing key throws JSONException before any branch runs.
                        boolean success = Boolean.valueOf(jr.getString("success"));
                        boolean isVerified = Boolean.valueOf(jr.getString("isVerified"));
                        boolean hasProfile = Boolean.valueOf(jr.getString("hasProfile"));
                        boolean isBlocked = Boolean.valueOf(jr.getString("isBlocked"));

                        if (success) {
                            //save the token data
                            saveSession(jr.getString("token"), jr.getString("id"));
                            // Clearing the demo email marks this as a real-account session.
                            // MainActivity.checkSession compares this value with
                            // ApiConfig.defaultEmail.
                            setDemoEmail("");
                            // Blocked is checked before unverified, and both before the profile
                            // check, so a blocked and unverified account takes the onBlocked path.
                            if(isBlocked)
                            {
                                onBlocked();
                            }
                            else if(!isVerified)
                            {
                                onUnverified();
                            }
                            else {
                                if (!hasProfile) {
                                    openCreateProfile();
                                } else {
                                    //open the main app
                                    openMainPage();
                                }
                            }
                        }
                    } catch (JSONException err) {
                        //error
                        if (!response.isSuccessful()) {
                            showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
                        } else {
                            // Reached when a 2xx reply lacks one of the keys read above, for
                            // example a body carrying only success and msg. The body is parsed
                            // again on the UI thread and its msg is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jr = new JSONObject(body);
                                        showAlertDialog("Ooops!", jr.getString("msg"));
                                    } catch (JSONException err) {

                                    }
                                }
                            });


                        }
                    }
                }

            }
        });

    }

    /**
     * Sends the email with the stored token as the Authorization header. For a parsed reply,
     * success shows the fixed password_forgot_requested text and anything else shows the server's
     * msg. Both are posted to the UI thread.
     */
    public void requestPasswordReset(final String email) {
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.forgotPasswordUrl)
                .post(formBody)
                .header("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                if(response == null || !response.isSuccessful()) {
                    showConnectionError();
                }
                else {
                    final String bodyString = response.body().string();

                    try {
                        JSONObject jr = new JSONObject(bodyString);

                        // Both values are captured as finals for the runnable. Both keys must
                        // exist, since a missing one throws before anything is posted.
                        final boolean success = Boolean.valueOf(jr.getString("success"));
                        final String message = jr.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    showAlertDialog("-", getResources().getString(R.string.password_forgot_requested));
                                } else {
                                    showAlertDialog("Ooops!", message);
                                }
                            }
                        });

                    } catch (JSONException error) {

                    }

                }

            }
        });

    }

    /**
     * Unlike MainActivity, these starts do not finish this activity, so Back returns to the login
     * form.
     */
    public void openMainPage() {
        startActivity(new Intent(getApplicationContext(), MainPageActivity.class));
    }

    private void onUnverified() {
    }

    private void openCreateProfile() {
        startActivity(new Intent(getApplicationContext(), CreateProfileActivity.class));
    }

    public void onBlocked() {
    }

    /**
     * Writes the token and user id through Global, then registers with Pushbots and sets the push
     * alias from Global.getCurrentUserId. The alias is read only after both writes.
     */
    public void saveSession(String token, String id) {
        ((Global) getApplication()).writeFile("TOKEN", token);
        ((Global) getApplication()).writeFile("USER_ID", id);
        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().setAlias(((Global) getApplication()).getCurrentUserId());
    }

    public void setDemoEmail(String email) {
        ((Global) getApplicationContext().getApplicationContext()).setDemoEmail(email);
    }

    /**
     * Returns the field's text when Global.isBlank reports content. Otherwise it shows an alert
     * and returns null. checkEmail only chooses the message: enter_email for true,
     * alert_complete_fields for false. Each call on a blank field shows its own alert.
     */
    private String validateField(EditText editText, boolean checkEmail) {
        if(!((Global)getApplication()).isBlank(editText)) {
            return editText.getText().toString();
        }
        else {
            if(!checkEmail) {
                showAlertDialog("", getResources().getString(R.string.alert_complete_fields));
            }
            else {
                showAlertDialog("", getResources().getString(R.string.enter_email));
            }
        }
        return null;
    }

    /**
     * Called from OkHttp callbacks, so the alert is posted with runOnUiThread. It also closes the
     * progress dialog, which onFailure relies on because nothing else closes it on that path.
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
     * Builds a title-less dialog from show_alert_dialog, sized 325 by 300 dp. scale converts dp to
     * pixels with rounding: at density 2.0 the width is 325*2+0.5 = 650.5, cast to 650. An empty
     * title or body leaves the layout's own text. The dialog can be closed with Back or with OK.
     */
    public void showAlertDialog(String title, String body){
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog=inflater.inflate(R.layout.show_alert_dialog, null);

        dialog.addContentView(
                viewDialog,
                new RelativeLayout.LayoutParams((int)(325 * scale + 0.5f), (int)(300 * scale + 0.5f))
        );
        viewDialog.setBackgroundResource(R.drawable.rectange_image);

        TextView txtTitle = (TextView) viewDialog.findViewById(R.id.txt_alert_title_id);
        TextView txtBody = (TextView) viewDialog.findViewById(R.id.txt_alert_body_id);
        Button btnOk = (Button) viewDialog.findViewById(R.id.btn_alert_ok_id);

        if(!title.equals("")) {
            txtTitle.setText(title);
        }
        if(!body.equals("")) {
            txtBody.setText(body);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Each call creates a new non-cancellable 120 by 120 dp dialog and points the field at it.
     * Only a response path or showConnectionError closes it. The progress_anim spin is forced to
     * 1000 ms.
     */
    public void showProgressDialog(){
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        progressDialog = new Dialog(this);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.color0Alpha);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog = inflater.inflate(R.layout.show_progress_dialog, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (120 * scale + 0.5f), (int) (120 * scale + 0.5f));

        progressDialog.addContentView(
                viewDialog,
                layoutParams
        );

        ImageView progress_circle = (ImageView) viewDialog.findViewById(R.id.img_progress_dialog_id);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_anim);
        anim.setDuration(1000);
        progress_circle.startAnimation(anim);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Reads the token held by the Global application object. Any Context works, because the cast
     * goes through getApplicationContext.
     */
    public String getAuthToken(Context context){
        return ((Global) context.getApplicationContext()).getToken();
    }

}
