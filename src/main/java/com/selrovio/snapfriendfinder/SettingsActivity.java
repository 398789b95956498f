/*
 * Settings screen for the signed-in profile: it edits name, phone, bio and photo, toggles
 * visibility, deletes the account, logs out, and hosts the navigation drawer and an offerwall.
 * onCreate takes the current profile from Global, and initViews binds it into the form, the drawer
 * header and the offerwall. Saving runs from the picker result to Global.pendingImageStream, then
 * an optional Cloudinary upload, then removal of the old image, then a PUT of the form; the
 * imageChanged flag chooses the form. Account deletion sets shouldDeleteImage before the image is
 * removed, so the delete task ends by clearing the session and restarting at HomeActivity. All
 * HTTP goes through one OkHttpClient, whose callbacks post UI work back with runOnUiThread.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.utils.ObjectUtils;
import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.b.e.p;
import com.supersonic.b.e.q;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener, so every menu tap arrives in onNavigationItemSelected
 * here.
 */
public class SettingsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private boolean isBusy = false;
    /**
     * This instance is only held until onCreate replaces it with Global's current profile. That
     * same object is edited by the save flow and passed to other screens as the "PROFILE" extra.
     */
    private UserProfile profile = new UserProfile();
    /**
     * Assigned only in setupOfferwall, which runs from bindNavHeader. It is null until then, so
     * every use checks for null first.
     */
    private p offerwall;
    /**
     * Set to true in onActivityResult once a new picture is previewed. It routes Save through the
     * upload and selects the form that carries imageUrl_temp. It is cleared after a failed upload
     * or after any reply to the profile PUT.
     */
    boolean imageChanged = false;
    /**
     * Set only after the account DELETE returns a result. It makes DeleteImageTask finish by
     * resetting the session; deleting a replaced photo leaves the screen open.
     */
    boolean shouldDeleteImage = false;
    ImageView profileImage;
    ImageView verifiedIcon, featuredIcon;
    Button changeImageButton, invisibleButton, featuredButton, verifyMeButton, deleteProfileButton, saveButton, logoutButton;
    EditText firstNameField, lastNameField, phoneField, bioField;
    RelativeLayout imageInReviewView;
    Dialog progressDialog;
    ImageView instaIcon, faceIcon, twitterIcon, snapIcon;
    LinearLayout featuredView;
    TextView visibleInfoText;
    /**
     * True when the screen is launched with the "FROM-PUSH" extra. In that case Back opens
     * MainPageActivity instead of taking the default back path.
     */
    boolean fromPush = false;
    /**
     * One client is shared by every request in this screen, so all calls use the same connection
     * pool and dispatcher.
     */
    private OkHttpClient httpClient = new OkHttpClient();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run before initViews, because bindProfile reads this profile's fields.
        profile = ((Global) getApplication()).getCurrentProfile();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromPush = extras.getBoolean("FROM-PUSH");
        }

        initViews();

        // Keeps the soft keyboard hidden on entry, even though the form has text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Gets the instance from q.a() and registers a listener whose credit callback forwards to
     * reportPoints. It then enables client side callbacks and initialises with this activity and
     * the user id, and only after that asks for credits. Called from bindNavHeader each time the
     * profile is bound.
     */
    private void setupOfferwall(String userId) {
        offerwall = q.a();
        com.supersonic.b.e.k offerwallListener = new com.supersonic.b.e.k() {

            // receives the credits reported by the offerwall; used because client side callbacks are enabled
            @Override
            public boolean a(int points, int totalPoints, boolean creditedSuccessfully) {
                // Forwards the reported numbers and then returns true. None of the listener's
                // other callbacks does anything.
                reportPoints(points, totalPoints, creditedSuccessfully);

                onOfferwallMessage("" + points + " " + totalPoints + " " + creditedSuccessfully);

                return true;
            }

            @Override
            public void b(com.supersonic.b.c.g error) {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void a() {
            }

            @Override
            public void c(com.supersonic.b.c.g error) {
            }

            @Override
            public void a(com.supersonic.b.c.g error) {
            }
        };

        offerwall.setOfferwallListener(offerwallListener);

        // Make sure client side callbacks are enabled
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        offerwall.initOfferwall(this, "YOUR_SUPERSONIC_APP_KEY", userId);
        offerwall.getOfferwallCredits();
    }

    /**
     * Posts point, totalPoint and f_app=true to the user point endpoint only when the credit is
     * not marked successful and point is non-zero. For example, (5, 120, false) posts, while (0,
     * 120, false) and (5, 120, true) send nothing. Failures are ignored, and the response body is
     * closed so the connection is released.
     */
    private void reportPoints(int point, int totalPoint, boolean creditedSuccessfully) {
        if ((creditedSuccessfully == false) && (point != 0)) {
            FormBody formBody = new FormBody.Builder()
                    .add("point", String.valueOf(point))
                    .add("totalPoint", String.valueOf(totalPoint))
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

    /**
     * Receives a space-joined summary such as "5 120 false" from the credit callback. Its body is
     * empty, so the summary goes nowhere.
     */
    public void onOfferwallMessage(String message) {
    }

    /**
     * GETs the user point endpoint with the auth header. On a 2xx reply it writes the whole
     * response body as text into the given view on the UI thread; bindNavHeader uses this to fill
     * the coin counter. Network failures and error replies leave the view unchanged.
     */
    private void showAlert(final TextView titleView) {
        Request request = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String msg = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(msg);
                        }
                    });
                } else {
                    // Closes the unread body of an error reply so its connection is released.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Looks up every view and wires the click handlers, then sets up the toolbar and drawer, and
     * binds the profile last. bindProfile must come last because it fills the fields found above
     * and reaches into the drawer header.
     */
    public void initViews() {
        profileImage = (ImageView) findViewById(R.id.img_profile_us);
        verifiedIcon = (ImageView) findViewById(R.id.img_verified_us);
        featuredIcon = (ImageView) findViewById(R.id.img_featured_us);
        changeImageButton = (Button) findViewById(R.id.btn_change_us);
        invisibleButton = (Button) findViewById(R.id.btn_invisible_us);
        featuredButton = (Button) findViewById(R.id.btn_featured_us);
        verifyMeButton = (Button) findViewById(R.id.btn_verify_me_us);
        deleteProfileButton = (Button) findViewById(R.id.btn_delete_profile_id);
        saveButton = (Button) findViewById(R.id.btn_save_us);
        logoutButton = (Button) findViewById(R.id.btn_logout_us);
        firstNameField = (EditText) findViewById(R.id.et_firstname_us);
        lastNameField = (EditText) findViewById(R.id.et_lastname_us);
        phoneField = (EditText) findViewById(R.id.et_phone_us);
        bioField = (EditText) findViewById(R.id.et_bio_us);
        imageInReviewView = (RelativeLayout) findViewById(R.id.view_image_is_in_review);
        // The in-review overlay starts hidden. Only bindProfile with a pending temp image, or a
        // finished upload, makes it visible.
        imageInReviewView.setVisibility(View.GONE);

        instaIcon = (ImageView) findViewById(R.id.img_icon_insta);
        faceIcon = (ImageView) findViewById(R.id.img_icon_face);
        twitterIcon = (ImageView) findViewById(R.id.img_icon_twitter);
        snapIcon = (ImageView) findViewById(R.id.img_icon_snap);
        featuredView = (LinearLayout) findViewById(R.id.view_featured);

        visibleInfoText = (TextView) findViewById(R.id.txt_visible_info_us);

        instaIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ApiConfig.instagramUrl);
            }
        });

        faceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ApiConfig.facebookUrl);
            }
        });

        twitterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ApiConfig.twitterUrl);
            }
        });

        snapIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the account name to the clipboard before opening the add link, and the
                // toast tells the user it is there to paste.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("username", "app-team");
                clipboard.setPrimaryClip(clip);

                showToast(getApplicationContext(), "\"app-team\" is copied to clipboard");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/app-team"));
                startActivity(intent);
            }
        });

        changeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImageSource();
            }
        });

        invisibleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label holds the state: it shows the show_me text while the profile
                // is hidden. Comparing against both strings decides which request to send, and any
                // other label does nothing.
                if (invisibleButton.getText().equals(getResources().getString(R.string.make_me_invisible))) {
                    makeProfileInvisible();
                } else if (invisibleButton.getText().equals(getResources().getString(R.string.show_me))) {
                    makeProfileVisible();
                }
            }
        });

        featuredButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FeatureActivity.class);
                intent.putExtra("PROFILE", profile);
                startActivity(intent);
            }
        });

        verifyMeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert(getResources().getString(R.string.coming_soon), getResources().getString(R.string.coming_soon_info));
            }
        });

        deleteProfileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmDialog("");
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order. getFieldText shows an alert and returns null for a
                // blank field, and the handler stops at the first blank one. Fields checked before
                // it have already been copied into profile, so a partial edit stays in memory
                // without being sent.
                if (getFieldText(firstNameField) != null) {
                    profile.setFirstName(getFieldText(firstNameField));
                } else {
                    return;
                }

                if (getFieldText(lastNameField) != null) {
                    profile.setLastName(getFieldText(lastNameField));
                } else {
                    return;
                }

                if (getFieldText(phoneField) != null) {
                    profile.setPhone(getFieldText(phoneField));
                } else {
                    return;
                }

                if (getFieldText(bioField) != null) {
                    profile.setBio(getFieldText(bioField));
                } else {
                    return;
                }

                // With a newly picked picture, the upload runs first and its completion triggers
                // the save; otherwise the form is submitted directly.
                if (imageChanged) {
                    uploadImageThenSave();
                } else {
                    saveProfile();
                }
            }
        });

        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        setupToolbar();

        bindProfile(profile);
    }

    /**
     * Installs the toolbar as the action bar and titles it in a bold small-caps face. It then
     * links the drawer toggle to the toolbar and registers this activity as the navigation
     * listener.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Settings");
        getToolbarTitleView(toolbar).setTypeface(Typeface.create("sans-serif-smallcaps", Typeface.BOLD));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    // Reads the toolbar's private title view via reflection
    private TextView getToolbarTitleView(Toolbar toolbar) {
        // Stays null when the Toolbar class has no "mTitleTextView" field or access is refused,
        // because both exceptions are swallowed.
        TextView textViewTitle = null;
        try {
            Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            textViewTitle = (TextView) field.get(toolbar);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }

        return textViewTitle;
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        final int itemId = item.getItemId();
        // The drawer is closed and the item marked checked straight away. The actual navigation
        // waits 250 ms, so the drawer starts closing before another screen is launched.
        closeDrawer();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setCheckedItem(itemId);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For the member screens the same check repeats: when getAccountType() equals
                // ApiConfig.defaultEmail, the tap goes to HomeActivity instead. The settings item
                // does nothing for other accounts, since this screen is already open. The
                // offerwall opens only if setupOfferwall has already run.
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
                    startActivity(intent);
                } else if (itemId == R.id.nav_profile) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        if (profile != null) {
                            Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                            intent.putExtra("PROFILE", profile);
                            intent.putExtra("ME", true);
                            startActivity(intent);
                        }
                    }
                } else if (itemId == R.id.nav_chat) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChatUserActivity.class);
                        startActivity(intent);
                    }
                } else if (itemId == R.id.nav_settings) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    }
                } else if (itemId == R.id.nav_profile_views) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ProfileViewsActivity.class);
                        intent.putExtra("PROFILE", profile);
                        startActivity(intent);
                    }
                } else if (itemId == R.id.nav_featured) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), FeatureActivity.class);
                        intent.putExtra("PROFILE", profile);
                        startActivity(intent);
                    }
                } else if (itemId == R.id.nav_privacy_policy) {
                    HttpHelper.openUrl(getApplicationContext(), ApiConfig.privacyPolicyUrl);

                } else if (itemId == R.id.nav_5_star) {
                    showRateDialog();

                } else if (itemId == R.id.nav_download_free_app) {
                    Intent intent = new Intent(getApplicationContext(), MoreAppsActivity.class);
                    startActivity(intent);

                } else if (itemId == R.id.nav_share) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "Download this Awesome App for free: https://download.example/app";
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Share"));

                } else if (itemId == R.id.nav_earn_free_coin) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        if (offerwall != null) {
                            offerwall.showOfferwall();
                        }
                    }
                }
            }
        }, 250L);

        // Returning true marks the item as handled, so NavigationView shows it as selected.
        return true;
    }

    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds the rating dialog. Stars one to three swap the stars for a feedback box and record
     * the chosen count with setAge; stars four and five close the dialog and open the store page.
     * Sizes are dp scaled by density: on a density of 2.0 the width is (int)(325*2+0.5) = 650 px
     * and the height is 700 px.
     */
    public void showRateDialog() {
        float d = getApplicationContext().getResources().getDisplayMetrics().density; //DISPLAY DENSITY
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.show_rate_us_dialog, null);
        dialog.addContentView(view, new RelativeLayout.LayoutParams((int) (325 * d + 0.5f), (int) (350 * d + 0.5f)));
        view.setBackgroundResource(R.drawable.rectange_image);

        final TextView titleView = (TextView) view.findViewById(R.id.txt_rate_us_id);
        final TextView bodyView = (TextView) view.findViewById(R.id.txt_rate_us_body_id);
        final LinearLayout starsView = (LinearLayout) view.findViewById(R.id.view_stars_id);
        final EditText feedBackView = (EditText) view.findViewById(R.id.et_feedback_id);
        // One record per dialog, filled by the star handlers and read by the submit button. Its
        // name holds the feedback text and its age holds the star count.
        final ContactRecord contactRecord = new ContactRecord();
        final Button submitButton = (Button) view.findViewById(R.id.btn_submit_feedback_id);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

                // An empty feedback box is sent as "...", so the feedback field is never posted
                // empty.
                if (feedBackView.getText().toString().equals("")) {
                    contactRecord.setName("...");
                } else {
                    contactRecord.setName(feedBackView.getText().toString());
                }
                sendFeedback(contactRecord);

            }
        });

        // The submit button and the text box stay hidden until one of the first three stars is
        // picked.
        submitButton.setVisibility(View.GONE);
        feedBackView.setVisibility(View.GONE);

        final ImageView starOneButton = (ImageView) view.findViewById(R.id.btn_rate_star_1);
        starOneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                starsView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                feedBackView.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.feedback_title));
                bodyView.setText(getResources().getString(R.string.feedback_body));
                contactRecord.setAge(1);
            }
        });

        final ImageView starTwoButton = (ImageView) view.findViewById(R.id.btn_rate_star_2);
        starTwoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                starsView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                feedBackView.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.feedback_title));
                bodyView.setText(getResources().getString(R.string.feedback_body));
                contactRecord.setAge(2);
            }
        });

        final ImageView starThreeButton = (ImageView) view.findViewById(R.id.btn_rate_star_3);
        starThreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                starsView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                feedBackView.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.feedback_title));
                bodyView.setText(getResources().getString(R.string.feedback_body));
                contactRecord.setAge(3);
            }
        });

        final ImageView starFourButton = (ImageView) view.findViewById(R.id.btn_rate_star_4);
        starFourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

                openStorePage();
            }
        });

        final ImageView starFiveButton = (ImageView) view.findViewById(R.id.btn_rate_star_5);
        starFiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                openStorePage();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.playStoreUrl));
        startActivity(intent);
    }

    /**
     * POSTs the feedback text and the star count with the auth header. The body is closed at once,
     * and only a 2xx status shows the thank-you alert, posted to the UI thread. Network failures
     * pass silently.
     */
    public void sendFeedback(ContactRecord record) {
        FormBody formBody = new FormBody.Builder()
                .add("feedback", record.getName())
                .add("star", record.getAge() + "")
                .build();

        Request request = new Request.Builder()
                .url(ApiConfig.feedbackUrl)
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
                if (!response.isSuccessful()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Thank you", "We have received your feedback.");
                    }
                });
            }

        });
    }

    public void openUrl(String profileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
        startActivity(intent);
    }

    /**
     * Returns Global's demo email. Callers compare it with ApiConfig.defaultEmail to send demo
     * sessions to HomeActivity.
     */
    public String getAccountType() {
        return ((Global) getApplicationContext().getApplicationContext()).getDemoEmail();
    }

    /**
     * Fills the drawer header: the photo only when photoUrl is non-empty, the first name, and a
     * half-transparent photo for hidden profiles. It also starts the offerwall with this user's id
     * and loads the coin count into the header text.
     */
    private void bindNavHeader(UserProfile profile) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View view = navigationView.getHeaderView(0);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_profile_nav);
        TextView nameView = (TextView) view.findViewById(R.id.txt_name_nav);
        if (!profile.getPhotoUrl().equals("")) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(profile.getPhotoUrl()).into(imageView);
        }
        nameView.setText(profile.getFirstName());

        if (profile.getInvisible().equals("true")) {
            imageView.setAlpha(0.5f);
        }

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAccountType().equals(ApiConfig.defaultEmail)) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                } else {
                    // Reads the activity's field rather than the method parameter, so the tap uses
                    // whichever profile the activity holds at click time.
                    if (SettingsActivity.this.profile != null) {
                        Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                        intent.putExtra("PROFILE", SettingsActivity.this.profile);
                        intent.putExtra("ME", true);
                        startActivity(intent);
                    }
                }
            }
        });

        setupOfferwall(profile.getUserId());

        ImageView coinButton = (ImageView) view.findViewById(R.id.img_coin);
        coinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAccountType().equals(ApiConfig.defaultEmail)) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                } else {
                    if (offerwall != null) {
                        offerwall.showOfferwall();
                    }
                }
            }
        });

        TextView coinView = (TextView) view.findViewById(R.id.txt_coin);
        showAlert(coinView);
    }

    /**
     * Shows the non-cancelable spinner. It is never dismissed here, because resetSessionAndGoHome
     * restarts the task, which removes this screen.
     */
    private void logout() {
        showProgressDialog();
        sendLogoutRequest(ApiConfig.logoutUrl);
    }

    /**
     * Sends a DELETE with the auth header. The result is ignored: both a failure and any reply end
     * in resetSessionAndGoHome, so the local logout happens even when the server can't be reached.
     */
    private void sendLogoutRequest(String url) {
        Request request = new Request.Builder()
                .url(url).delete()
                .header("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resetSessionAndGoHome();
            }

            @Override
            public void onResponse(Call call, Response response) {
                resetSessionAndGoHome();
            }
        });
    }

    /**
     * makeRestartActivityTask starts HomeActivity as the root of a cleared task, which takes this
     * screen off the back stack. Afterwards the stored token and user id are overwritten with
     * empty strings, the current profile is dropped from Global and the socket is disconnected.
     */
    public void resetSessionAndGoHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        ComponentName cn = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        startActivity(mainIntent);

        saveSession(getApplicationContext(), "", "");
        ((Global) getApplication()).setCurrentProfile(null);
        ((Global) getApplication()).disconnectSocket();
    }


    // Extracts the image id between "upload/<folder>/" and ".jpg" of an image URL
    public static String getPublicId(String url) {
        String publicId = "";
        try {
            // Example: for ".../upload/v17/abc123.jpg" the text between "upload/" and ".jpg" is
            // "v17/abc123", and the part after its first slash gives "abc123". Without a slash the
            // whole middle part is kept. If a substring call throws, the empty string is returned,
            // and deleteImage then starts nothing.
            int imageTypeIndex = url.indexOf(".jpg");
            int folderNameStartIndex = url.indexOf("upload/");
            String fileNameWithPath = url.substring(folderNameStartIndex + "upload/".length(), imageTypeIndex);
            int firstSlashIndex = fileNameWithPath.indexOf("/");
            publicId = fileNameWithPath.substring(firstSlashIndex + 1);
        } catch (Exception e) {
        }

        return publicId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////*SECTION FOR ALERTS*////////////////****////////////////////***************
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private String getFieldText(EditText field) {
        // Global.isBlank decides whether the field is blank. A blank field triggers the
        // complete-fields alert and returns null, which the save handler uses to stop.
        if (!((Global) getApplication()).isBlank(field)) {
            return field.getText().toString();
        }

        showAlert("", getResources().getString(R.string.alert_complete_fields));
        return null;
    }

    /**
     * Shows a one-button dialog of 325×300 dp. An empty title or content keeps the layout's own
     * text, while any other string replaces it, even a single space.
     */
    public void showAlert(String title, String content) {
        float d = getApplicationContext().getResources().getDisplayMetrics().density; //DISPLAY DENSITY
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.show_alert_dialog, null);
        dialog.addContentView(view, new RelativeLayout.LayoutParams((int) (325 * d + 0.5f), (int) (300 * d + 0.5f)));
        view.setBackgroundResource(R.drawable.rectange_image);
        TextView titleView = (TextView) view.findViewById(R.id.txt_alert_title_id);
        TextView bodyView = (TextView) view.findViewById(R.id.txt_alert_body_id);

        if (!title.equals("")) {
            titleView.setText(title);
        }

        if (!content.equals("")) {
            bodyView.setText(content);
        }

        final Button okBtn = (Button) view.findViewById(R.id.btn_alert_ok_id);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
     * Confirms account deletion. "Yes" closes the dialog, shows the spinner and runs
     * DeleteAccountTask, whose result decides what follows. An empty title keeps the layout's
     * question.
     */
    public void showDeleteConfirmDialog(String title) {
        float d = getApplicationContext().getResources().getDisplayMetrics().density; //DISPLAY DENSITY
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.show_choose_dialog, null);
        dialog.addContentView(view, new RelativeLayout.LayoutParams((int) (325 * d + 0.5f), (int) (300 * d + 0.5f)));
        view.setBackgroundResource(R.drawable.rectange_image);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_dialog_are_you_sure);

        if (!title.equals("")) {
            txtTitle.setText(title);
        }

        final Button noBtn = (Button) view.findViewById(R.id.btn_dialog_no_thanks);
        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        final Button yesBtn = (Button) view.findViewById(R.id.btn_dialog_yes_sure);
        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

                showProgressDialog();
                DeleteAccountTask task = new DeleteAccountTask();
                task.execute(new String[0]);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////****BIND PROFILE****//////////********SHOW BUTTONS AND IMAGE DEPENDING ON VISIBLE, VERIFIED,****////
    //////////**BIND PROFILE ELEMENTS****//////****FEATURED****///////////////*******/////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void bindProfile(final UserProfile profile) {
        // A pending temp image takes precedence over the approved photo and also shows the
        // in-review overlay. The click handler opens the viewer for whichever URL is displayed. If
        // both URLs are empty, the image view keeps its current content and gets no click handler.
        if (!profile.getTempImageUrl().equals("")) {
            Picasso.with(getApplicationContext()).load(profile.getTempImageUrl()).into(profileImage);

            profileImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ImageViewerActivity.class);
                    intent.putExtra("IMAGE-URL", profile.getTempImageUrl());
                    startActivity(intent);
                }
            });
            imageInReviewView.setVisibility(View.VISIBLE);
            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (!profile.getPhotoUrl().equals("")) {

            Picasso.with(getApplicationContext()).load(profile.getPhotoUrl()).into(profileImage);

            profileImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ImageViewerActivity.class);
                    intent.putExtra("IMAGE-URL", profile.getPhotoUrl());
                    startActivity(intent);
                }
            });

            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The flags are strings compared with "true". Any other value, including "false", hides
        // the icon.
        if (profile.getVerified().equals("true")) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }

        if (profile.getFeatured().equals("true")) {
            featuredIcon.setVisibility(View.VISIBLE);
        } else {
            featuredIcon.setVisibility(View.GONE);
        }

        firstNameField.setText(profile.getFirstName());
        lastNameField.setText(profile.getLastName());
        phoneField.setText(profile.getPhone());
        bioField.setText(profile.getBio());

        // Passes the activity field rather than the parameter; when called from initViews, the two
        // are the same object.
        bindNavHeader(this.profile);

        // A featured profile hides the promotion block for becoming featured.
        if (profile.getFeatured().equals("true")) {
            featuredView.setVisibility(View.GONE);
        }

        // Sets the label, colour and info text to match the visibility flag. The click handler of
        // the invisible button relies on this label to choose its next action.
        if (profile.getInvisible().equals("true")) {
            invisibleButton.setText(getResources().getString(R.string.show_me));
            invisibleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_yellow_3));
            visibleInfoText.setText(getResources().getString(R.string.privacy_info_show));
        } else {
            invisibleButton.setText(getResources().getString(R.string.make_me_invisible));
            invisibleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_red));
            visibleInfoText.setText(getResources().getString(R.string.privacy_info));
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////*SECTION FOR VISIBLE/NOT VISIBLE PROFILE (PRIVACY)*///////////////////*****/////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void makeProfileInvisible() {
        // The UI switches to the hidden state before the request is sent, so the change shows at
        // once. A network failure switches it back on the UI thread. The request is a plain GET to
        // the hide endpoint.
        invisibleButton.setText(getResources().getString(R.string.show_me));
        visibleInfoText.setText(getResources().getString(R.string.privacy_info_show));
        invisibleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_yellow_3));
        Request request = new Request.Builder()
                .url(ApiConfig.profileHideUrl)
                .header("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invisibleButton.setText(getResources().getString(R.string.make_me_invisible));
                        visibleInfoText.setText(getResources().getString(R.string.privacy_info));
                        invisibleButton.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.btn_red));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any reply, whatever its status, marks the shared Global profile as invisible,
                // and the body is not read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProfile profile = ((Global) getApplicationContext()).getCurrentProfile();
                        profile.setInvisible("true");
                        ((Global) getApplicationContext()).setCurrentProfile(profile);
                    }
                });

            }
        });
    }

    /**
     * Does the same as makeProfileInvisible, but for the show endpoint. The label changes before
     * the request, a network failure reverts it, and any reply sets invisible to "false" in
     * Global.
     */
    private void makeProfileVisible() {
        invisibleButton.setText(getResources().getString(R.string.make_me_invisible));
        visibleInfoText.setText(getResources().getString(R.string.privacy_info));
        invisibleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_red));

        Request request = new Request.Builder()
                .url(ApiConfig.profileShowUrl)
                .header("Authorization", getAuthToken(getApplicationContext()))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invisibleButton.setText(getResources().getString(R.string.show_me));
                        visibleInfoText.setText(getResources().getString(R.string.privacy_info_show));
                        invisibleButton.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.btn_yellow_3));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserProfile profile = ((Global) getApplicationContext()).getCurrentProfile();
                        profile.setInvisible("false");
                        ((Global) getApplicationContext()).setCurrentProfile(profile);
                    }
                });

            }
        });
    }

    //////////////// UTILITY METHODS ////////////////////
    public void saveSession(Context context, String authToken, String userId) {
        ((Global) context.getApplicationContext()).writeFile("TOKEN", authToken);
        ((Global) context.getApplicationContext()).writeFile("USER_ID", userId);
    }

    /**
     * PUTs the edited fields with new_app=true. When imageChanged is set, the form also carries
     * the new temp URL as imageUrl_temp and an empty imageUrl. In the upload path this runs after
     * onUploadFinished has stored the temp URL, because saveProfile is called at the end of that
     * method.
     */
    private void submitProfileUpdate() {
        FormBody formBody;

        if (imageChanged) {
            formBody = new FormBody.Builder()
                    .add("firstname", profile.getFirstName())
                    .add("lastname", profile.getLastName())
                    .add("phone", profile.getPhone())
                    .add("bio", profile.getBio())
                    .add("imageUrl_temp", profile.getTempImageUrl())
                    .add("imageUrl", "")
                    .add("new_app", "true")
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("firstname", profile.getFirstName())
                    .add("lastname", profile.getLastName())
                    .add("phone", profile.getPhone())
                    .add("bio", profile.getBio())
                    .add("new_app", "true")
                    .build();
        }

        Request request = new Request.Builder()
                .url(ApiConfig.profileUrl).put(formBody)
                .header("Authorization", getAuthToken(getApplicationContext())).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showAlert("Ooops!", getResources().getString(R.string.server_connection_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    }
                }

                // Cleared on any reply, so a later save without a new picture sends the plain
                // form.
                imageChanged = false;
                if (response.isSuccessful()) {
                    String resStr = response.body().string();
                    try {
                        JSONObject jObj = new JSONObject(resStr);
                        // The server's msg is upper-cased and shown as the alert title, so
                        // "profile updated" becomes "PROFILE UPDATED"; the " " body blanks the
                        // layout's default text. A reply that isn't JSON, or has no msg, shows
                        // nothing.
                        final String msg = jObj.getString("msg").toUpperCase();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(msg, " ");
                            }
                        });
                    } catch (JSONException ex) {
                    }
                }
            }
        });
    }


    public static String getAuthToken(Context context) {
        return ((Global) context.getApplicationContext()).getToken();
    }

    /**
     * Creates a fresh non-cancelable 120 dp spinner on each call and stores it in progressDialog,
     * so only the latest one can be dismissed by the callbacks. On a density of 3.0 the box is
     * (int)(360.5) = 360 px square, and the rotation runs for 1000 ms.
     */
    public void showProgressDialog() {
        float d = getApplicationContext().getResources().getDisplayMetrics().density; //DISPLAY DENSITY
        progressDialog = new Dialog(SettingsActivity.this);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.color0Alpha);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.show_progress_dialog, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (120 * d + 0.5f), (int) (120 * d + 0.5f));
        progressDialog.addContentView(view, params);
        final ImageView progressView = (ImageView) view.findViewById(R.id.img_progress_dialog_id);
        final Animation animationRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_anim);
        animationRotate.setDuration(1000);
        progressView.startAnimation(animationRotate);

        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    /**
     * Runs the upload off the UI thread and handles its result on the UI thread. A null map means
     * the upload failed or nothing was pending.
     */
    private class UploadImageTask extends AsyncTask<InputStream, Void, Map> {
        @Override
        protected Map doInBackground(InputStream... params) {
            return uploadImageRemote(params);
        }

        @Override
        protected void onPostExecute(Map result) {
            onUploadFinished(result);
        }

        /**
         * Dismisses the spinner first, because saveProfile below opens a new one.
         */
        protected void onUploadFinished(Map result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
            }

            // On success, the previous image (the temp URL first, otherwise the approved photo) is
            // destroyed, the new URL becomes the temp URL, and the in-review overlay appears. On
            // failure, a toast is shown and imageChanged is cleared, so the plain form is saved.
            if (result != null) {
                if (!profile.getTempImageUrl().equals("")) {
                    deleteImage(getPublicId(profile.getTempImageUrl()));
                } else if (!profile.getPhotoUrl().equals("")) {
                    deleteImage(getPublicId(profile.getPhotoUrl()));
                }

                // Takes the uploaded image's address from the "url" entry of the upload result
                // map.
                profile.setTempImageUrl(result.get("url").toString());
                imageInReviewView.setVisibility(View.VISIBLE);
            } else {
                showToast(getApplicationContext(), getResources().getString(R.string.uploading_image_failed));
                imageChanged = false;
            }

            // The pending stream is released whatever the result, so the same bytes are never
            // uploaded twice.
            Global.pendingImageStream = null;
            saveProfile();
        }

        protected Map uploadImageRemote(InputStream... params) {
            try {
                // Uploads only while Global.pendingImageStream is set, and an IOException yields
                // null.
                if (Global.pendingImageStream != null) {
                    return Global.createCloudinary().uploader().upload(params[0], ObjectUtils.emptyMap());
                }
            } catch (IOException ignored) {
            }

            return null;
        }
    }

    private void uploadImageThenSave() {
        if (Global.pendingImageStream != null) {
            showProgressDialog();
            UploadImageTask task = new UploadImageTask();
            task.execute(new InputStream[]{Global.pendingImageStream});
        } else {
            saveProfile();
        }
    }

    /**
     * Shows the spinner, then submits; the callbacks of submitProfileUpdate dismiss it.
     */
    private void saveProfile() {
        showProgressDialog();
        submitProfileUpdate();
    }

    /**
     * Destroys an image by public id off the UI thread. When it finishes, only the account
     * deletion flow, marked by shouldDeleteImage, goes on to resetSessionAndGoHome.
     */
    private class DeleteImageTask extends AsyncTask<String, Void, Map> {
        @Override
        protected Map doInBackground(String... params) {
            return deleteImageRemote(params);
        }

        @Override
        protected void onPostExecute(Map result) {
            onDeleteFinished(result);
        }

        protected void onDeleteFinished(Map result) {
            if (shouldDeleteImage) {
                resetSessionAndGoHome();
            }
        }

        protected Map deleteImageRemote(String... params) {
            try {
                // Both branches destroy params[0]. With shouldDeleteImage false, an IOException
                // leads to null; with it true, the second branch makes the call. The returned map
                // is not inspected.
                if (!shouldDeleteImage) { //deleted previous image
                    return Global.createCloudinary().uploader().destroy(params[0], ObjectUtils.emptyMap());
                }
            } catch (IOException ignored) {
            }

            if (shouldDeleteImage) { //deleted profile
                try {
                    return Global.createCloudinary().uploader().destroy(params[0], ObjectUtils.emptyMap());
                } catch (IOException ignored) {
                }
            }

            return null;
        }

    }

    private void deleteImage(String publicIdOfOldImage) {
        // An empty id, for example from a URL that getPublicId could not split, starts no task.
        if (!publicIdOfOldImage.equals("")) { //means user has already uploaded image
            DeleteImageTask deleteTask = new DeleteImageTask();
            deleteTask.execute(new String[]{publicIdOfOldImage});
        }
    }

    public void chooseImageSource() {
        final CharSequence[] items = new CharSequence[]{getResources().getString(R.string.gallery), getResources().getString(R.string.camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Gallery uses request code 1 and camera uses request code 0; onActivityResult
                // switches on these same numbers.
                switch (item) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 0);
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showToast(Context context, String value) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both sources turn the result into a Bitmap through ImagePicker and compress it to JPEG
        // at quality 75 in memory. That stream is kept as Global.pendingImageStream for the next
        // save. The preview shows at once, but nothing is uploaded until Save is tapped, and a
        // cancelled pick leaves all state unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = ImagePicker.getBitmapFromResult(SettingsActivity.this, resultCode, data);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] photoBytes = baos.toByteArray();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(photoBytes);
                    Global.pendingImageStream = inputStream;

                    profileImage.setImageBitmap(bitmap);
                    profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageChanged = true;
                }

                break;

            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap imageBitmap = ImagePicker.getBitmapFromResult(SettingsActivity.this, resultCode, data);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] photoBytes = baos.toByteArray();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(photoBytes);
                    Global.pendingImageStream = inputStream;

                    profileImage.setImageBitmap(imageBitmap);
                    profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageChanged = true;

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both paths clear the pending image, so an unsaved picture is not uploaded later. From a
        // push, MainPageActivity is started instead of taking the default back path.
        if (fromPush) {
            startActivity(new Intent(getApplicationContext(), MainPageActivity.class));
            Global.pendingImageStream = null;
        } else {
            super.onBackPressed();
            Global.pendingImageStream = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the offerwall instance once setupOfferwall has created it.
        if (offerwall != null) {
            offerwall.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (offerwall != null) {
            offerwall.onPause(this);
        }
    }

    /**
     * Sends the account DELETE through HttpHelper in the background with the configured timeout. A
     * null result is treated as a connection error.
     */
    public class DeleteAccountTask extends AsyncTask<String, Void, String> {
        protected String deleteAccountRemote(String... params) {
            return HttpHelper.sendRequest(ApiConfig.userUrl, null,
                    ApiConfig.timeoutMillis, "DELETE", getAuthToken(getApplicationContext()));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            onAccountDeleted(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return deleteAccountRemote(params);
        }

        protected void onAccountDeleted(String result) {
            // The spinner opened by the confirm dialog is closed first, before either the error
            // alert or the image cleanup.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
            }

            if (result == null) {
                showAlert("Ooops!", getResources().getString(R.string.server_connection_error));
                return;
            }

            // Set before deleteImage, so DeleteImageTask finishes by clearing the session. With no
            // image on record, the reset happens right away in the else branch.
            shouldDeleteImage = true;

            if (!profile.getTempImageUrl().equals("")) {
                deleteImage(getPublicId(profile.getTempImageUrl()));
            } else if (!profile.getPhotoUrl().equals("")) {
                deleteImage(getPublicId(profile.getPhotoUrl()));
            } else {
                resetSessionAndGoHome();
            }
        }
    }
}
