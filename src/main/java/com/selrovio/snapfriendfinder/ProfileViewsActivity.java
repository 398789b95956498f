/*
 * Shows, in a four-column grid, the people who viewed the signed-in user's profile, fetched from
 * the server page by page, together with a navigation drawer, a coin balance, an offerwall and a
 * rate dialog. onCreate reads the profile extra, builds the views and calls reload, which resets
 * the paging state and calls loadViews. Scrolling to the last row moves offset forward and calls
 * loadViews again. Each request is tied to the items list that was current when it started, so a
 * reply that arrives after a refresh has swapped in a new list is ignored. The paging fields are
 * changed only on the UI thread, from the scroll listener, reload and the runnables posted from
 * OkHttp callbacks.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.b.c.g;
import com.supersonic.b.e.k;
import com.supersonic.b.e.q;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own NavigationView item listener; setupToolbar registers it, and drawer
 * choices are handled in onNavigationItemSelected.
 */
public class ProfileViewsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * loadingSpinner is shown for a full reload and loadMoreSpinner for later pages. Both are
     * hidden again on success and on failure.
     */
    ProgressBar loadingSpinner, loadMoreSpinner;
    private GridLayoutManager layoutManager;
    /**
     * The signed-in user's profile from the "PROFILE" extra. It stays null when the intent has no
     * extras, and it is passed on to UserProfileActivity from the header image and the drawer.
     */
    private UserProfile profile;
    //offset for the first api call, will be added everytime when the user scrolls to the bottom
    private int offset = 0;
    /**
     * The number of rows asked for per request and the step that offset moves by. A reply with
     * fewer rows than this marks the end of the list.
     */
    private static int pageSize = 100;
    /**
     * isLoadingMore keeps a second page from starting while one is pending. noMoreItems is set
     * once a page came back short. reload resets both.
     */
    private boolean isLoadingMore = false, noMoreItems = false;
    /**
     * The raw row count of a short last page, or 0 after a full page; scrollToNewItems uses it to
     * find where the new rows begin.
     */
    int lastBatchSize = 0;
    /**
     * The rows shown in the grid. reload replaces this list with a new one instead of clearing it,
     * and pending requests compare their captured list against this reference to tell whether they
     * still belong to what is shown.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * A single client shared by every request this activity makes.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Assigned in setupOfferwall; the null checks in the drawer, the coin icon and the lifecycle
     * methods cover calls made before that happens.
     */
    private com.supersonic.b.e.p offerwall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_views);
        // getExtras returns null when the intent carries no extras at all, in which case profile
        // stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           profile = (UserProfile) extras.getSerializable("PROFILE");
        }
        // initViews must run before reload, because reload reads swipeRefresh and loadingSpinner,
        // which initViews assigns.
        initViews();
        reload();

    }

    /**
     * Called from populateNavHeader with the profile id as the user id. It builds the callback
     * object, registers it, turns on client-side callbacks in SupersonicConfig, initialises the
     * offerwall for this activity, and then calls getOfferwallCredits.
     */
    private void setupOfferwall(String userId){
        offerwall = q.a();
        k myOfferwallListener = new k(){
            @Override
            public void a() {
            }

            @Override
            public void a(g supersonicError) {

            }

            @Override
            public void b() {

            }

            @Override
            public void b(g supersonicError) {
            }

            // reports the credited points to the server
            @Override
            public boolean a(int credits, int totalCredits, boolean totalCreditsFlag) {
                // This is the only callback with a body. It forwards the figures to the server and
                // passes them to showMessage joined by spaces (50, 150, false gives "50 150
                // false"), then returns true.
                reportOfferwallCredits(credits, totalCredits, totalCreditsFlag);
                showMessage(credits + " " +totalCredits + " " + totalCreditsFlag);
                return true;
            }

            @Override
            public void c(g supersonicError) {
            }

            @Override
            public void c() {
            }
        };
        // The callback object is registered before initOfferwall runs, so any callback raised
        // during initialisation already has a receiver.
        offerwall.setOfferwallListener(myOfferwallListener);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        offerwall.initOfferwall(this, "YOUR_SUPERSONIC_APP_KEY", userId);
        offerwall.getOfferwallCredits();
    }

    /**
     * Posts credits as "point", totalCredits as "totalPoint" and a fixed f_app flag to
     * userPointUrl. No request is made when the flag is true or when zero credits came in, so (0,
     * 150, false) sends nothing.
     */
    private void reportOfferwallCredits(int credits, int totalCredits, boolean totalCreditsFlag){
        if(totalCreditsFlag == true || credits == 0) return;
        FormBody requestBody = new FormBody.Builder()
                .add("point", String.valueOf(credits))
                .add("totalPoint", String.valueOf(totalCredits))
                .add("f_app", "true")
                .build();
        Request.Builder builder = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .post(requestBody)
                .addHeader("Authorization", getAuthToken(getApplicationContext()));
        Request request = builder.build();
        // The request is fire-and-forget. Failures are dropped, and a response only has its body
        // closed so the connection is released.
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

    public void showMessage(String message){
    }

    /**
     * Issues a GET on the same userPointUrl and writes the raw response text into the header's
     * coin label unchanged. A failed call or a non-2xx status leaves the label as it was.
     */
    private void loadCoinBalance(final TextView coinView){
        Request.Builder builder = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()));
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; only setText is posted with
                // runOnUiThread, because views may only be touched on the UI thread.
                if(response.isSuccessful()){
                  final String balance = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coinView.setText(balance);
                        }
                    });
                } else {
                    // An unsuccessful body is never read, so it is closed here to release the
                    // connection.
                    response.body().close();
                }
            }
        });
    }
    /**
     * Fills the drawer header from the given profile, wires the header image and the coin icon,
     * starts the offerwall with the profile id, and fetches the coin balance. initViews passes the
     * profile from the intent, and its getters are called on it directly.
     */
    private void populateNavHeader(UserProfile profile){
        View navHeader = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        ImageView imageView = (ImageView) navHeader.findViewById(R.id.img_profile_nav);
        TextView txtName = (TextView) navHeader.findViewById(R.id.txt_name_nav);
        // An empty photo URL skips the image load and leaves the image's visibility as the layout
        // sets it.
        if(!profile.getPhotoUrl().equals("")){
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext())
                    .load(profile.getPhotoUrl())
                    .into(imageView);
        }
        txtName.setText(profile.getFirstName());
        // A profile whose invisible value is exactly "true" gets a half-transparent header image.
        if(profile.getInvisible().equals("true")) imageView.setAlpha(0.5f);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the value from getUserRole equals ApiConfig.defaultEmail, the tap goes to
                // HomeActivity instead. The same test guards the coin icon and most drawer items.
                if(getUserRole().equals(ApiConfig.defaultEmail)){
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                }else {
                    // Reads the activity's field rather than the method argument, so a null
                    // profile from the intent makes this tap do nothing.
                    if(ProfileViewsActivity.this.profile != null){
                        Intent mainActIntent = new Intent(getApplicationContext(), UserProfileActivity.class);
                        mainActIntent.putExtra("PROFILE", ProfileViewsActivity.this.profile);
                        mainActIntent.putExtra("ME", true);
                        startActivity(mainActIntent);
                    }
                }
            }
        });
        // The offerwall is set up here, after the header views are found, so offerwall is still
        // null until populateNavHeader has run.
        setupOfferwall(profile.getProfileId());
        ((ImageView)navHeader.findViewById(R.id.img_coin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getUserRole().equals(ApiConfig.defaultEmail)){
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                }else {
                    if (offerwall != null)
                        offerwall.showOfferwall();
                }
            }
        });

        // The balance request starts with every header population, so each time this method runs
        // the label is refreshed from the server.
        loadCoinBalance((TextView)navHeader.findViewById(R.id.txt_coin));
    }
    /**
     * Starts the list over at offset 0 with a fresh items list, so a page still in flight for the
     * old list is dropped by its list != items check. The big spinner is skipped while the
     * pull-to-refresh indicator is already showing.
     */
    public void reload() {
        if (!swipeRefresh.isRefreshing())
            loadingSpinner.setVisibility(View.VISIBLE);
        offset = 0;
        isLoadingMore = false;
        noMoreItems = false;
        lastBatchSize = 0;
        items = new ArrayList<>();
        loadViews();
    }

    /**
     * The recycler view and swipe layout are set up before the header. The spinners are looked up
     * last, but before onCreate calls reload, which is the first code to use them.
     */
    public void initViews() {
        setupToolbar();
        setupSwipeRefresh();
        setupRecyclerView();
        populateNavHeader(profile);
        loadMoreSpinner = (ProgressBar) findViewById(R.id.spinner_load_more_id);
        loadingSpinner = (ProgressBar) findViewById(R.id.spinner_laoding_id);
    }

    /**
     * Pulling down runs the same reload as onCreate, so a refresh discards all loaded pages and
     * starts again at offset 0.
     */
    public void setupSwipeRefresh(){
        ///setup the swipe refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark);
    }

    /**
     * Builds a four-column grid with spacing between cells and a scroll listener that asks for the
     * next page.
     */
    private void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_users);
        //The recyclew view will have set size
        recyclerView.setHasFixedSize(true);
        //use a grid layout manager
        layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        // The spacing is read from a dimension resource, so it is already in pixels for the
        // device.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels));
        recyclerView.setLayoutManager(layoutManager);
        //load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The parameter shadows the field of the same name, so the layout manager is read
                // back from the scrolled view.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // This fires when the last item is visible and no page is pending; for example,
                // with 100 items the last visible position must be 99.
                if (!isLoadingMore && lastVisibleItem + 1 == totalItemCount) {

                    isLoadingMore = true;
                    // A next page is requested only once at least one full page's worth of rows is
                    // held and the last reply was not short. offset then moves by pageSize, for
                    // example from 0 to 100.
                    if (items.size() >= pageSize && !noMoreItems) {
                        isLoadingMore = true;
                        loadMoreSpinner.setVisibility(View.VISIBLE);
                        offset += pageSize;
                        loadViews();
                    }

                }
            }
        });
    }
    /**
     * Requests one page at the current offset. The URL is profileViewsUrl followed by
     * "/offset/pageSize", for example ".../100/100" for the second page. Success appends the page
     * on the UI thread, and every failure path goes through onViewsFailed with the captured list.
     */
    public void loadViews() {
        Request.Builder builder = new Request.Builder()
                .url(ApiConfig.profileViewsUrl + "/" + offset + "/" + pageSize)
                .addHeader("Authorization", getAuthToken(getApplicationContext()));
        Request request = builder.build();
        // the list this page belongs to; a refresh starts another
        final List<Object> list = items;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onViewsFailed(list);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is handled like a network failure, so offset is stepped back
                // and the spinners stop.
                if (response != null && response.isSuccessful()) {
                    try {
                        // The whole body is read into one string, which also consumes the
                        // response.
                        String serverResponse = response.body().string();
                        final JSONArray jsonArray = new JSONArray(serverResponse);
                        // read here, added to the shown list on the UI thread
                        final List<Object> page = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, which sends the whole page to onViewsFailed, not just the
                            // bad row.
                            JSONObject userJson = object.getJSONObject("viewerProfile");
                            // An entry whose ownerId equals the current user's id is left out, so
                            // a page can hold fewer profiles than rows received.
                            if (!userJson.getString("ownerId").equals(getUserId(getApplicationContext())))
                                page.add(new UserProfile(userJson.getString("ownerId"),
                                        userJson.getString("_id"),
                                        userJson.getString("username"),
                                        userJson.getString("age"),
                                        userJson.getString("country"),
                                        userJson.getString("gender"),
                                        userJson.getString("bio"),
                                        userJson.getString("imageUrl"),
                                        userJson.getString("firstname"),
                                        userJson.getString("lastname"),
                                        userJson.getString("viewCount"),
                                        userJson.getString("addedCount"),
                                        userJson.getString("usernameVerified"),
                                        userJson.getString("isFeatured")));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reload started after this request replaced items, so this page
                                // belongs to a list that is no longer shown and is dropped.
                                if (list != items)
                                    return;
                                // The end of the list is judged from the raw row count, before the
                                // own-profile filter. For example, 100 rows with one filtered out
                                // still count as a full page.
                                if (jsonArray.length() < pageSize) {
                                    noMoreItems = true;
                                    lastBatchSize = jsonArray.length();
                                } else {
                                    noMoreItems = false;
                                    lastBatchSize = 0;
                                }
                                // A new UserAdapter over items is set for every page, and
                                // scrollToNewItems then moves the grid to the row just before the
                                // newly added ones.
                                items.addAll(page);
                                adapter = new UserAdapter(getApplicationContext(), items);
                                recyclerView.setAdapter(adapter);
                                scrollToNewItems(adapter.getItemCount());
                                loadingSpinner.setVisibility(View.GONE);
                                loadMoreSpinner.setVisibility(View.GONE);
                                if (isLoadingMore)
                                    isLoadingMore = false;
                                // Stops the pull-to-refresh indicator, whether or not this load
                                // came from a pull.
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    } catch (JSONException e) {
                        Log.d("\u00f8", e.toString());
                        onViewsFailed(list);
                    }
                } else {
                    onViewsFailed(list);
                }
            }
        });
    }

    // A page that failed stops the spinners and is asked for again on the next scroll to the end
    private void onViewsFailed(final List<Object> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != items)
                    return;
                if (offset > 0)
                    offset -= pageSize;
                isLoadingMore = false;
                loadingSpinner.setVisibility(View.GONE);
                loadMoreSpinner.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Finds the position just before the newest rows. After a short page of 40 rows on top of 100
     * items, a total of 140 gives 140 - 40 - 1 = 99. After a full page, 200 - 100 - 1 = 99.
     */
    private void scrollToNewItems(int totalCounts){
        if(lastBatchSize != 0){
            layoutManager.scrollToPosition((totalCounts - lastBatchSize) - 1);
        } else {
            layoutManager.scrollToPosition((totalCounts-pageSize) - 1);
        }
    }

    /**
     * Installs the toolbar as the action bar with a fixed title and a bold small-caps font, and
     * links it to the drawer through an ActionBarDrawerToggle.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile visitors");
        // The title font is applied to the TextView that getTitleView pulls out of the toolbar.
        getTitleView(toolbar).setTypeface(Typeface.create("sans-serif-smallcaps", Typeface.BOLD));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Reads Toolbar's private mTitleTextView field by reflection. It returns null when the runtime
     * class declares no such field or access is refused.
     */
    private TextView getTitleView(Toolbar toolbar) {
        try {
            final Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            return (TextView) titleField.get(toolbar);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Closes the drawer and marks the item checked at once, then runs the chosen action 250 ms
     * later on a Handler bound to the calling thread. Returning true lets the item show as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        closeDrawer();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // update highlighted item in the navigation view
        navigationView.setCheckedItem(itemId);

        // handle navigation
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(itemId == R.id.nav_home){
                                        Intent mainActIntent = new Intent(getApplicationContext(), MainPageActivity.class);
                                        startActivity(mainActIntent);
                                    }else if(itemId == R.id.nav_profile){
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        }else {
                                            if(profile != null){
                                                Intent mainActIntent = new Intent(getApplicationContext(), UserProfileActivity.class);
                                                mainActIntent.putExtra("PROFILE", profile);
                                                mainActIntent.putExtra("ME", true);
                                                startActivity(mainActIntent);
                                            }
                                        }
                                    } else if(itemId == R.id.nav_chat){
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent mainActIntent = new Intent(getApplicationContext(), ChatUserActivity.class);
                                            startActivity(mainActIntent);
                                        }
                                    }else if(itemId == R.id.nav_settings){
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent mainActIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                                            startActivity(mainActIntent);
                                        }
                                    }else if(itemId == R.id.nav_profile_views) {
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        }
                                    }else if(itemId == R.id.nav_featured){
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent mainActIntent = new Intent(getApplicationContext(), FeatureActivity.class);
                                            startActivity(mainActIntent);
                                        }
                                    }
                                    else if(itemId == R.id.nav_privacy_policy){
                                        // The privacy policy address from ApiConfig is handed to
                                        // HttpHelper.openUrl with the application context.
                                        HttpHelper.openUrl(getApplicationContext(), ApiConfig.privacyPolicyUrl);
                                    }
                                    else if(itemId == R.id.nav_5_star){
                                        showRateDialog();
                                    } else if(itemId == R.id.nav_download_free_app){
                                        Intent moreAppsIntent = new Intent(getApplicationContext(), MoreAppsActivity.class);
                                        startActivity(moreAppsIntent);
                                    } else if(itemId == R.id.nav_share){
                                        // Builds a plain-text ACTION_SEND intent and wraps it in a
                                        // chooser, so the user picks the app to share with.
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this Awesome App for free: https://app.example/download");
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent, "Share"));
                                    }else if(itemId == R.id.nav_earn_free_coin){
                                        if(getUserRole().equals(ApiConfig.defaultEmail)){
                                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                            startActivity(intent);
                                        } else if(offerwall != null){
                                            offerwall.showOfferwall();
                                        }
                                    }
                                }
                            }
                , 250);
        return true;
    }

    /**
     * Builds a dialog with five star buttons. Stars 1 to 3 hide the stars, show the feedback box
     * and its submit button, switch the texts to the feedback strings and keep the star count.
     * Stars 4 and 5 close the dialog and open the store page.
     */
    public void showRateDialog(){
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.show_rate_us_dialog, null);
        // Converts dp to pixels with rounding; at density 2.0, 325 dp gives (int)(650 + 0.5) = 650
        // px and 350 dp gives 700 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(325*density + 0.5f), (int)(350*density + 0.5f));
        dialog.addContentView(v, lp);
        v.setBackgroundResource(R.drawable.rectange_image);
        final TextView txtTitle = (TextView) v.findViewById(R.id.txt_rate_us_id);
        final TextView txtBody = (TextView) v.findViewById(R.id.txt_rate_us_body_id);
        final LinearLayout vStars = (LinearLayout) v.findViewById(R.id.view_stars_id);
        final EditText etFeedback = (EditText) v.findViewById(R.id.et_feedback_id);
        //is used for feedback
        final ContactRecord record = new ContactRecord();
        final Button submitFeedback = (Button) v.findViewById(R.id.btn_submit_feedback_id);
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The dialog is closed before sending. An empty box is sent as "...", so the
                // "feedback" field is never empty.
                if(dialog.isShowing()){
                    dialog.cancel();
                    dialog.dismiss();
                }
                if(!etFeedback.getText().toString().equals("")){
                    record.setName(etFeedback.getText().toString());
                }else {
                    record.setName("...");
                }
                sendFeedback(record);
            }
        });
        // The submit button and feedback box stay hidden until one of stars 1 to 3 is chosen.
        submitFeedback.setVisibility(View.GONE);
        etFeedback.setVisibility(View.GONE);
        final ImageView btnRateStar1 = (ImageView) v.findViewById(R.id.btn_rate_star_1);

        btnRateStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vStars.setVisibility(View.GONE);
                submitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                // The star count is kept only for stars 1 to 3; stars 4 and 5 never set it,
                // because they send no feedback.
                record.setAge( 1);
            }
        });
        final ImageView btnRateStar2 = (ImageView) v.findViewById(R.id.btn_rate_star_2);
        btnRateStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vStars.setVisibility(View.GONE);
                submitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                record.setAge(2);
            }
        });
        final ImageView btnRateStar3 = (ImageView) v.findViewById(R.id.btn_rate_star_3);
        btnRateStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vStars.setVisibility(View.GONE);
                submitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                record.setAge(3);
            }
        });
        final ImageView btnRateStar4 = (ImageView) v.findViewById(R.id.btn_rate_star_4);
        btnRateStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.cancel();
                    dialog.dismiss();
                }
                openStorePage();
            }
        });
        final ImageView btnRateStar5 = (ImageView) v.findViewById(R.id.btn_rate_star_5);
        btnRateStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.cancel();
                    dialog.dismiss();
                }
                openStorePage();
            }
        });
        // The isShowing check keeps show from being called on a dialog that is already on screen.
        if (!dialog.isShowing())
            dialog.show();
    }
    public void openStorePage(){
        // Opens playStoreUrl with ACTION_VIEW, so the system picks whichever app handles that
        // address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.playStoreUrl));
        startActivity(intent);
    }

    //is used to send feedback to the server
    public void sendFeedback(final ContactRecord record) {
        // Posts the stored text and star count to feedbackUrl. For example, the text "Slow" with 2
        // stars is sent as feedback=Slow and star=2. The thank-you dialog appears only on a 2xx
        // status, and failures are silent.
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
            public void onResponse(Call call, final Response response) {
                // Closing the body first is fine here, because isSuccessful reads only the status
                // code.
                response.body().close();
                if (!response.isSuccessful())
                    return;
                // showAlertDialog creates views, so it is posted to the UI thread from the OkHttp
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("Thank you", "We have received your feedback.");
                    }
                });
            }
        });
    }

    /**
     * Builds the same kind of dialog as the rate dialog, sized 325 by 300 dp. An empty title or
     * text keeps the layout's own string for that view.
     */
    public void showAlertDialog(String title, String text) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(this);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.show_alert_dialog, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(325*density + 0.5f), (int)(300*density + 0.5f));
        dialog.addContentView(v, lp);
        v.setBackgroundResource(R.drawable.rectange_image);
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_alert_title_id);
        TextView txtBody = (TextView) v.findViewById(R.id.txt_alert_body_id);
        if(!title.equals("")){
            txtTitle.setText(title);
        }
        if(!text.equals("")){
            txtBody.setText(text);
        }
        Button btnOK = (Button) v.findViewById(R.id.btn_alert_ok_id);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * This method is static so callbacks can call it with any Context. It casts the application
     * object to Global, so the app must run with Global as its Application class.
     */
    public static String getAuthToken(Context context) {
       return ((Global) context.getApplicationContext()).getToken();
    }


    public  void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
    /**
     * Returns Global's demo email value; the navigation checks compare it with
     * ApiConfig.defaultEmail.
     */
    public String getUserRole(){
        return  ((Global)getApplicationContext().getApplicationContext()).getDemoEmail();
    }
    /**
     * Returns Global's current user id; loadViews uses it to leave the user's own entry out of the
     * list.
     */
    public static String getUserId(Context context){
        return  ((Global)context.getApplicationContext()).getCurrentUserId();
    }

    /**
     * Gives every cell the spacing on its left, right and bottom. Neighbouring columns therefore
     * end up two spacings apart, while the outer edges get one.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
    }
    /**
     * Forwards resume to the offerwall once setupOfferwall has assigned it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(offerwall != null)
            offerwall.onResume(this);
    }

    /**
     * Forwards pause to the offerwall under the same null check as onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(offerwall != null)
            offerwall.onPause(this);
    }
}
