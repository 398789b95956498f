/*
 * Decides at launch where the user goes, based on the session kept in the Global application
 * object. If the demo email matches ApiConfig.defaultEmail, or no token is stored, it signs in
 * with a built-in default account; otherwise it asks the server for the token's status. Both
 * replies are parsed for the same flags and route to the home, profile-creation or main page, each
 * of which is started with finish(). A connection error shows a non-cancellable alert whose OK
 * also opens the home page. Push, analytics and OneAudience are set up in onCreate alongside this
 * check.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oneaudience.sdk.OneAudience;
import com.pushbots.push.Pushbots;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    OkHttpClient httpClient = new OkHttpClient();
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initOneAudience();

        // checkSession only enqueues its request, so the analytics and push setup below run while
        // the request is in flight.
        handleLaunchIntent();

        analytics = FirebaseAnalytics.getInstance(this);
        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().setAlias(((Global) getApplication()).getCurrentUserId());
    }

    public void handleLaunchIntent() {
        //check intent
        Bundle bundle = getIntent().getExtras();

        if(bundle!=null) {
            if (bundle.getString("PROFILE") == null && bundle.getString("CHAT") != null) {
                if(getDemoEmail().equals(ApiConfig.defaultEmail))
                {

                }
            }
        }

        // Whatever the extras hold, control always continues here.
        checkSession();
    }

    public void initOneAudience() {
        OneAudience.init(getApplication(), "YOUR_ONEAUDIENCE_APP_KEY");
    }

    /**
     * If the demo email equals ApiConfig.defaultEmail, or no token is stored, the default account is
     * used. Otherwise the stored token is verified.
     */
    public void checkSession() {

        final String token = ((Global) getApplication()).getToken();

        // A stored token is never checked while the demo email matches, because that test runs
        // first. Both tests call equals on values from Global, so those values must be non-null.
        if(getDemoEmail().equals(ApiConfig.defaultEmail)) {
            loginWithDefaultAccount();
        }
        else if (token.equals("")) {
            loginWithDefaultAccount();
        } else {
            verifySession(ApiConfig.verificationStatusUrl, token);
        }
    }

    /**
     * Builds fresh AppSettings with fixed demo credentials each time. Only the email and password
     * are sent.
     */
    public void loginWithDefaultAccount() {
        AppSettings credentials = new AppSettings();
        credentials.setPassword("DEMO_ACCOUNT_PASSWORD");
        credentials.setUserEmail("com@com.com");
        login(credentials);
    }

    private void openHomePage() {
        //open home page
        startActivity(new Intent(this, HomeActivity.class));
        // finish() removes this routing screen from the back stack, so Back from the opened page
        // does not return to it.
        finish();
    }

    private void closeActivity() {
        finish();
    }

    private void openCreateProfile() {
        //open profiling page
        startActivity(new Intent(this, CreateProfileActivity.class));
        finish();
    }

    private void openMainPage() {
        //open main page
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
    }

    public void onAccountBlocked() {

    }

    /************************************************************
     * GET THE STATUS OF THE TOKEN
     *  - success
     *  - isVerified
     *  - hasProfile
     *  - isBlocked
     *  - serverDate
     ************************************************************/
    public void verifySession(String url, final String token) {

        // With no body set, the builder sends a GET. The raw token goes in the Authorization
        // header with no prefix.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response == null || !response.isSuccessful()) {
                    showConnectionError();
                }else {
                    final String body = response.body().string();
                    try {
                        JSONObject jo = new JSONObject(body);

                        //data
                        boolean success = Boolean.valueOf(jo.getString("success"));
                        // All five keys must be present. A missing one, serverDate included,
                        // throws before any routing and sends control to the default-account login
                        // in the catch.
                        boolean isVerified = Boolean.valueOf(jo.getString("isVerified"));
                        boolean hasProfile = Boolean.valueOf(jo.getString("hasProfile"));
                        boolean isBlocked = Boolean.valueOf(jo.getString("isBlocked"));

                        //on date received
                        onServerDateReceived(jo.getString("serverDate"));
                        // A false success goes home. Otherwise blocked, unverified and missing
                        // profile are tested in that order; an unverified account just closes this
                        // activity. For example, success true, isBlocked false, isVerified true
                        // and hasProfile false opens CreateProfileActivity.
                        if(!success) {
                            openHomePage();
                        }
                        else {
                            if (isBlocked) {
                                onAccountBlocked();
                            } else if (!isVerified) {
                                closeActivity();
                            } else if (!hasProfile) {
                                openCreateProfile();
                            } else {
                                // The demo email is cleared only on this verified-with-profile
                                // path.
                                setDemoEmail("");
                                openMainPage();
                            }
                        }
                    } catch (JSONException err) {
                        //fall back to the default account
                        loginWithDefaultAccount();

                    }
                }
            }
        });

    }

    /**
     * Posted to the UI thread because the OkHttp callbacks call it from a background thread.
     */
    public void showConnectionError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
            }
        });

    }

    /**
     * Same layout and 325 by 300 dp size as LoginActivity's alert, but not cancellable. The only
     * way out is OK, which closes the dialog and opens the home page, finishing this activity.
     */
    public void showAlertDialog(String title, String body){
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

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
                openHomePage();

            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Works like LoginActivity.login but without a progress dialog. A reply missing any flag, or
     * missing token or id on success, is treated as a connection error. A reply with success false
     * leaves this screen unchanged.
     */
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
                //response is not successful
                if(response == null || !response.isSuccessful()) {
                    showConnectionError();
                }
                else {
                    //check response.
                    final String body = response.body().string();
                    try {
                        JSONObject jr = new JSONObject(body);
                        boolean success = Boolean.valueOf(jr.getString("success"));
                        boolean isVerified = Boolean.valueOf(jr.getString("isVerified"));
                        boolean hasProfile = Boolean.valueOf(jr.getString("hasProfile"));
                        boolean isBlocked = Boolean.valueOf(jr.getString("isBlocked"));

                        if (success) {
                            //save the token data
                            saveSession(getApplicationContext(), jr.getString("token"), jr.getString("id"));
                            if (isBlocked) {
                                onAccountBlocked();
                            } else if (!isVerified) {
                                closeActivity();
                            } else if (!hasProfile) {
                                openCreateProfile();
                            } else {
                                //open the main app
                                setDemoEmail("com@com.com");
                                openMainPage();
                            }
                        }
                    } catch (JSONException err) {
                        showConnectionError();
                    }
                }

            }
        });

    }

    /**
     * Unlike LoginActivity.saveSession, this only writes TOKEN and USER_ID, because push
     * registration already ran in onCreate.
     */
    public void saveSession(Context context, String token, String id){
        ((Global)  context.getApplicationContext()).writeFile("TOKEN", token);
        ((Global)  context.getApplicationContext()).writeFile("USER_ID", id);
    }

    public void setDemoEmail(String email) {
        ((Global) getApplicationContext().getApplicationContext()).setDemoEmail(email);
    }

    /**
     * Read by checkSession and handleLaunchIntent, which both call equals on the result.
     */
    public String getDemoEmail() {
        return ((Global) getApplicationContext().getApplicationContext()).getDemoEmail();
    }


    /**
     * Called on the OkHttp callback thread with the raw serverDate text, before any routing
     * happens.
     */
    public void onServerDateReceived(String date){
    }

}
