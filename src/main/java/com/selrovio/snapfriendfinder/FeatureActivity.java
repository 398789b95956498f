/*
 * Lets the user spend coins to have their profile featured. onCreate requests the coin balance,
 * which loadCoins stores in coins and shows in the label, loads the current profile's photo and
 * featured state from Global, and sets up the offerwall with the profile id. The feature button
 * compares the cached balance with 200; below that an alert appears whose OK button opens the
 * offerwall. Credits reported through the offerwall listener are posted to the user-point endpoint
 * by reportOfferwallCredits.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.b.c.g;
import com.supersonic.b.e.k;
import com.supersonic.b.e.p;
import com.supersonic.b.e.q;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureActivity extends AppCompatActivity {
    ImageView profileImage;
    TextView alreadyFeaturedText;
    Button featureButton;
    TextView coinsText;
    /**
     * Set only in openOfferwall, which runs only when a current profile exists; otherwise it stays
     * null and the alert's OK button just closes the dialog.
     */
    private p offerwall;
    private OkHttpClient httpClient = new OkHttpClient();

    /**
     * Stays 0 until loadCoins' response arrives, so a tap before then is treated as too few coins.
     */
    private int coins = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);
        loadCoins();

        profileImage = (ImageView) findViewById(R.id.img_profile);
        alreadyFeaturedText = (TextView) findViewById(R.id.txt_already_featured);
        coinsText = (TextView) findViewById(R.id.txt_coins_value);

        featureButton = (Button) findViewById(R.id.btn_feature_me_now);
        featureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 150 coins shows the alert and 200 calls featureProfile; the server decides the
                // outcome from there.
                if (coins >= 200) {
                    featureProfile(); // call feature api here
                } else {
                    // prompt user to earn coins first
                    showAlertDialog("YOU NEED 200 COINS", "You don't have enough coins. " +
                            "You can Download a Free App or complete a survey to earn more coins.");
                }
            }
        });

        UserProfile userProfile = ((Global) this.getApplication()).getCurrentProfile();
        if (userProfile != null) {
            // An empty photo url skips Picasso and keeps the layout's default image.
            if (!userProfile.getPhotoUrl().equals("")) {
                Picasso.with(getApplicationContext())
                        .load(userProfile.getPhotoUrl())
                        .into(profileImage);
            }

            // The featured flag is a string; only exactly "true" hides the button and shows the
            // already-featured text.
            if (userProfile.getFeatured().equals("true")) {
                featureButton.setVisibility(View.GONE);
                alreadyFeaturedText.setVisibility(View.VISIBLE);
            }

            // set up the offerwall for this user
            openOfferwall(userProfile.getProfileId());
        }
    }

    private void loadCoins() {
        // call api for loading user point balance
        final Request request = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        // Network failures are ignored, leaving coins at 0.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String responseString = response.body().string();

                    FeatureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The body is expected to be the bare balance as text, for example
                            // "350". Parsing and the label update run on the UI thread, where the
                            // click handler also reads coins.
                            coins = Integer.valueOf(responseString);
                            coinsText.setText("YOU HAVE " + coins + " COINS");
                        }
                    });
                } else {
                    // Closing the unread body releases the connection on the unsuccessful path.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Sends a GET with the token; a JSON success opens the main page and otherwise msg is shown. A
     * failed request or an unsuccessful status shows nothing.
     */
    private void featureProfile() {
        final Request request = new Request.Builder()
                .url(ApiConfig.profileFriendsUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (response.isSuccessful()) {
                    // the body is read here, off the UI thread; one that can't be read is
                    // left empty and reported below as one that isn't JSON
                    String body = "";
                    try {
                        body = response.body() != null ? response.body().string() : null;
                    } catch (IOException e) {
                    }
                    final String responseString = body;
                    FeatureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseString != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(responseString);

                                    if (Boolean.valueOf(responseObject.getString("success"))) {
                                        Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // A single-space title replaces the layout title with
                                        // blank text, since only an empty string keeps the
                                        // default.
                                        showAlertDialog(" ", responseObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public static String getAuthToken(Context context) {
        return ((Global) context.getApplicationContext()).getToken();
    }

    /**
     * Like the alert in CreateProfileActivity, except that OK is relabelled "EARN FREE COINS" and
     * also opens the offerwall, so every alert on this screen, the server-error one included,
     * leads there.
     */
    public void showAlertDialog(String title, String body) {
        // showing the dialog
        final float scale = this.getApplicationContext().getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(this);

        // set up custom dialog background
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // set up alert dialog view
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_alert_dialog, null);

        dialog.addContentView(dialogView, new RelativeLayout.LayoutParams(
                (int) (325 * scale + 0.5f), (int) (300 * scale + 0.5f)));
        dialogView.setBackgroundResource(R.drawable.rectange_image);

        // set up ui elements
        TextView titleText = (TextView) dialogView.findViewById(R.id.txt_alert_title_id);
        TextView bodyText = (TextView) dialogView.findViewById(R.id.txt_alert_body_id);
        Button btnOk = (Button) dialogView.findViewById(R.id.btn_alert_ok_id);

        // set title and body only when given
        if (!title.equals("")) {
            titleText.setText(title);
        }

        if (!body.equals("")) {
            bodyText.setText(body);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

                if (offerwall != null) {
                    offerwall.showOfferwall();
                }
            }
        });

        btnOk.setText("EARN FREE COINS");

        // show the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The listener is attached and client-side callbacks are enabled before initOfferwall runs
     * with the profile id; getOfferwallCredits is called right after initialization.
     */
    private void openOfferwall(String userId) {
        offerwall = q.a();

        k listener = new k() {
            @Override
            public void a(g supersonicError) {

            }

            @Override
            public boolean a(int credits, int totalCredits, boolean totalCreditsFlag) {
                reportOfferwallCredits(credits, totalCredits, totalCreditsFlag);
                return true;
            }

            @Override
            public void c(g supersonicError) {

            }

            @Override
            public void b(g supersonicError) {

            }

            @Override
            public void b() {

            }

            @Override
            public void a() {

            }

            @Override
            public void c() {

            }
        };

        offerwall.setOfferwallListener(listener);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        offerwall.initOfferwall(this, "YOUR_SUPERSONIC_APP_KEY", userId);
        offerwall.getOfferwallCredits();
    }

    /**
     * Posts only when totalCreditsFlag is false and credits is nonzero: (50, 300, false) sends
     * point=50, totalPoint=300, f_app=true, while (0, 300, false) or (50, 300, true) sends
     * nothing. The response body is closed unread, failures are ignored and the local coins value
     * is not refreshed.
     */
    private void reportOfferwallCredits(int credits, int totalCredits, boolean totalCreditsFlag) {
        if (totalCreditsFlag == false && credits != 0) {
            FormBody formBody = new FormBody.Builder()
                    .add("point", String.valueOf(credits))
                    .add("totalPoint", String.valueOf(totalCredits))
                    .add("f_app", "true")
                    .build();

            Request request = new Request.Builder()
                    .url(ApiConfig.userPointUrl)
                    .post(formBody)
                    .addHeader("Authorization", getAuthToken(getApplicationContext()))
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.body().close();
                }
            });
        }
    }
}
