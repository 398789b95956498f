/*
 * Shows a UserProfile passed in the "PROFILE" extra and wires the actions that depend on it.
 * onCreate fills the views, then picks the add button label from the login state and the "ME"
 * flag; that label later decides what a click on the button does. For another user's profile it
 * sends fire-and-forget PUT requests, and it may send a second one depending on the profile's
 * coordinates. The report dialog sends report requests whose callbacks post alerts back to the UI
 * thread. Image URLs are rebuilt into a resized Cloudinary delivery URL, and the token and user id
 * come from the Global application object.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class UserProfileActivity extends AppCompatActivity {

    ImageView profileImage;
    ImageView flagImage;
    TextView nameView;
    TextView bioView;
    TextView ageView;
    TextView countryView;
    TextView viewsView;
    TextView addedView;
    Button reportButton;
    Button addButton;
    ImageButton backButton;
    ImageButton chatButton;

    /**
     * Maps a location string to a country code, which is then used as a drawable resource name for
     * the flag.
     */
    private CountryCodes flagMapper = new CountryCodes();
    /**
     * Set from the "ME" extra; when true it hides the report and chat buttons, relabels the add
     * button and skips the network calls in showProfile.
     */
    private boolean isOwnProfile = false;
    private OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under the status bar; on API 21 and later the bar is tinted
        // semi-transparent below.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_user_profile);

        // Window.setStatusBarColor exists only from API 21 onward, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlackHalfAlpha));
        }

        initViews();

        // Without extras showProfile never runs, so the add, report, back and chat buttons get no
        // click listeners.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            UserProfile profile = (UserProfile) bundle.getSerializable("PROFILE");
            // isOwnProfile is read before showProfile runs, which matters because showProfile
            // checks it to skip the view and location requests.
            isOwnProfile = bundle.getBoolean("ME");

            showProfile(profile);
        }

        // The add listener set in showProfile compares the button text at click time, so setting
        // the label after showProfile still decides the click action.
        if (getLoginState().equals(ApiConfig.defaultEmail)) {
            addButton.setText(getResources().getString(R.string.login_see_username));
        } else {
            addButton.setText(getResources().getString(R.string.add_on_snapchat));
        }

        // This label matches neither string checked in the add listener, so a click opens
        // SettingsActivity.
        if (isOwnProfile) {
            addButton.setText(getResources().getString(R.string.edit_my_profile));
            reportButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        }
    }

    private String getLoginState() {
        return ((Global) getApplicationContext()).getDemoEmail();
    }

    public void initViews() {
        profileImage = (ImageView) findViewById(R.id.img_profile_up);
        flagImage = (ImageView) findViewById(R.id.img_flag_up);
        nameView = (TextView) findViewById(R.id.txt_name_up);
        bioView = (TextView) findViewById(R.id.txt_bio_up);
        ageView = (TextView) findViewById(R.id.txt_age_up);
        viewsView = (TextView) findViewById(R.id.txt_views_up);
        addedView = (TextView) findViewById(R.id.txt_added_up);
        countryView = (TextView) findViewById(R.id.txt_country_up);
        reportButton = (Button) findViewById(R.id.btn_report_up);
        addButton = (Button) findViewById(R.id.btn_add_up);
        backButton = (ImageButton) findViewById(R.id.img_btn_back);
        chatButton = (ImageButton) findViewById(R.id.btn_start_chat);
    }

    public void showProfile(final UserProfile profile) {

        // With no photo URL the image keeps its layout default and gets no click listener.
        if(!profile.getPhotoUrl().equals("")) {
            Picasso.with(getApplicationContext()).load(buildImageUrl(profile.getPhotoUrl())).into(profileImage);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ImageViewerActivity.class);

                    // The viewer receives the stored URL, not the resized one built for this
                    // screen.
                    intent.putExtra("IMAGE-URL", profile.getPhotoUrl());
                    startActivity(intent);
                }
            });
        }

        String countryCode = flagMapper.findCountryCode(profile.getLocation());
        if (!countryCode.equals("")) {
            // The flag is looked up by name, so a code of "US" loads the drawable "us";
            // getIdentifier returns 0 when no drawable has that name.
            flagImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    this.getResources().getIdentifier(countryCode.toLowerCase(),
                            "drawable", this.getApplication().getPackageName())));
            flagImage.setVisibility(View.VISIBLE);
        } else {
            flagImage.setVisibility(View.GONE);
        }

        String gender = "";
        // Only the exact value "Male" gets the first symbol; any other value, including empty,
        // gets the second.
        if (profile.getGender().equals("Male")) {
            // Male
            gender = "\u2642";
        } else {
            // Female
            gender = "\u2640";
        }

        nameView.setText(capitalize(profile.getFirstName()) + " " + capitalize(profile.getLastName()));

        bioView.setText(profile.getBio());
        ageView.setText(profile.getAge() + gender);

        // A location of length 0 shows the "unknown country" string; the flag lookup above has
        // already run on the same value.
        if (profile.getLocation().toCharArray().length != 0) {
            countryView.setText(profile.getLocation());
        } else {
            countryView.setText(getResources().getString(R.string.unknown_country));
        }

        viewsView.setText(profile.getViewCount());
        addedView.setText(profile.getAddedCount());

        // Runs after the name has been set, so when both name parts are empty the capitalized
        // username replaces the lone space.
        if (profile.getFirstName().equals("") && profile.getLastName().equals("")) {
            nameView.setText(capitalize(profile.getUsername()));
        }

        if (profile.getBio().equals("")) {
            bioView.setText(getResources().getString(R.string.user_profile_info) + " '" + profile.getUsername() + "'");
        }

        // Chooses the action by comparing the button's current text with string resources, so the
        // labels set in onCreate act as the state.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addButton.getText().equals(getResources().getString(R.string.add_on_snapchat))) {
                    // Copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the username, opens the Snapchat add page for it, and then records
                    // the add with markAsAdded; all three steps run on every click.
                    ClipData clip = ClipData.newPlainText("username", profile.getUsername());
                    clipboard.setPrimaryClip(clip);
                    showToast(getApplicationContext(), "\"" + profile.getUsername() + "\" is copied to clipboard");

                    // Open Snapchat
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://snapchat.com/add/" + profile.getUsername()));
                    startActivity(browserIntent);

                    markAsAdded(profile.getProfileId());
                } else if (addButton.getText().equals(getResources().getString(R.string.login_see_username))) {
                    // Start home activity
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                } else {
                    // Start settings activity
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(profile.getProfileId(), profile.getUsername());
            }
        });

        // For other users' profiles, a view is recorded every time showProfile runs, including
        // when the activity is recreated.
        if (!isOwnProfile) {
            try {
                // Both coordinates must equal these values exactly for addFriend to run; any
                // exception is swallowed so that the view is still recorded.
                if (profile.getLongitude() == -97 && profile.getLatitude() == 38) {
                    addFriend(profile.getProfileId());
                }
            } catch (Exception e) {
            }
            recordProfileView(profile.getProfileId());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLoginState().equals(ApiConfig.defaultEmail)) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserProfileActivity.this, ChatActivity.class);
                    // The conversation key joins the current user id and the other user's id, for
                    // example "12" and "34" give "12-34".
                    intent.putExtra("COMMEN-ID", getCurrentUserId() + "-" + profile.getUserId());
                    intent.putExtra("TO-USER-ID", profile.getUserId());
                    intent.putExtra("TO-USER-NAME", profile.getFirstName());
                    intent.putExtra("TO-USER-IMAGE-URL",profile.getPhotoUrl());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Upper-cases only the first character, so "bob" becomes "Bob"; strings shorter than two
     * characters, such as "a", are returned unchanged.
     */
    public String capitalize(String str) {
        String cap = str;
        if (!str.equals("") && str.length() >= 2) {
            cap = Character.toString(str.charAt(0)).toUpperCase() + str.substring(1);
        }
        return cap;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends an empty authorized PUT to the location-update URL with the profile id appended; both
     * callbacks ignore the result.
     */
    public void addFriend(String profileId) {
        // OkHttp refuses a PUT without a body, so a one-pair form with an empty name and value is
        // sent as the body.
        FormBody requestBody = new FormBody.Builder()
                .add("", "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.profileUpdateLocationUrl + "/" + profileId)
                .put(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // Error
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * Sends a fire-and-forget PUT to the profile-viewed URL for this profile; failures and
     * responses are both ignored.
     */
    public void recordProfileView(String profileId) {
        FormBody requestBody = new FormBody.Builder()
                .add("", "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.profileViewedUrl + "/" + profileId)
                .put(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // Error
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * Sends a fire-and-forget PUT to the profile-added URL; it runs after Snapchat has been
     * launched, so the result is never shown.
     */
    public void markAsAdded(String profileId) {
        FormBody requestBody = new FormBody.Builder()
                .add("", "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.profileAddedUrl + "/" + profileId)
                .put(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // Error
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * Sends a PUT to the image-report URL. The callbacks run off the UI thread, so both alerts are
     * posted through runOnUiThread; a non-2xx response returns without any message.
     */
    public void reportImage(String profileId) {
        FormBody requestBody = new FormBody.Builder()
                .add("", "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.profileReportImageUrl + "/" + profileId)
                .put(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getResources().getString(R.string.reported_title),
                                getResources().getString(R.string.reported_body));
                    }
                });
            }
        });
    }

    /**
     * Works the same way as reportImage, but targets the username-report URL and shows the same
     * confirmation text.
     */
    public void reportUsername(String profileId) {
        FormBody requestBody = new FormBody.Builder()
                .add("", "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.profileReportUsernameUrl + "/" + profileId)
                .put(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getResources().getString(R.string.reported_title),
                                getResources().getString(R.string.reported_body));
                    }
                });
            }
        });
    }

    /**
     * Shows a 325 × 350 dp dialog titled with the username; each button closes the dialog first
     * and then sends its report, so the result alert appears later as a separate dialog.
     */
    public void showReportDialog(final String profileId, String username) {
        final Dialog dialog;

        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        int mylayout = R.layout.show_report_dialog;
        LayoutInflater mInflater = LayoutInflater.from(this);
        View myView = mInflater.inflate(mylayout, null);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                (int) (325 * scale + 0.5f), (int) (350 * scale + 0.5f));
        dialog.addContentView(myView, textParam);

        TextView title = (TextView) myView.findViewById(R.id.txt_report_title);
        Button imageButton = (Button) myView.findViewById(R.id.btn_report_image);
        Button usernameButton = (Button) myView.findViewById(R.id.btn_report_username);

        title.setText(getResources().getString(R.string.report) + " " + username);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                reportImage(profileId);
            }
        });

        usernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                reportUsername(profileId);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds a new dialog on every call and must run on the UI thread; an empty title or body
     * keeps the layout's default text.
     */
    public void showAlertDialog(String title, String body) {
        final Dialog dialog;
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        int mylayout = R.layout.show_alert_dialog;
        LayoutInflater mInflater = LayoutInflater.from(this);
        View myView = mInflater.inflate(mylayout, null);
        // Converts dp to pixels with rounding, for example 300 dp at density 1.5 gives 450.5,
        // which becomes 450 px.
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
     * Reads the id from the Global application object; the cast throws ClassCastException if the
     * application class is not Global.
     */
    private String getCurrentUserId() {
        return ((Global) getApplication().getApplicationContext()).getCurrentUserId();
    }

    /**
     * Static and given a context, so it only needs a Context whose application object is Global.
     */
    public static String getAuthToken(Context context) {
        Global global = (Global) context.getApplicationContext();
        return global.getToken();
    }

    /**
     * Wraps the extracted id in a fill crop of 320 × 480 centred on a face, so "…/upload/abc.jpg"
     * becomes the fixed base URL followed by "abc.jpg".
     */
    public String buildImageUrl(String urlPart) {
        String url = "http://res.cloudinary.com/demostudio/image/upload/c_fill,g_face,h_480,w_320/"
                + extractImageId(urlPart) + ".jpg";
        return url;
    }

    /**
     * Takes the text between "upload/" and ".jpg", for example "…/upload/v1/abc.jpg" gives
     * "v1/abc"; when ".jpg" is absent its index is -1, substring throws, and the catch returns "".
     */
    public static String extractImageId(String imageUrl) {
        String imageId = "";
        String prefix = "upload/";

        try {
            int start = imageUrl.indexOf(".jpg");
            int end = imageUrl.indexOf(prefix);

            imageId = imageUrl.substring(end + prefix.length(), start);
        } catch (Exception e) {

        }

        return imageId;
    }
}
