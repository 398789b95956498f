/*
 * Drives the main screen, which shows other users' profiles in a four-column grid. Profiles are
 * fetched page by page with OkHttp from a sort endpoint and narrowed by gender, age, country and
 * an optional search text. onCreate builds the views, sets the default endpoint, then routes the
 * launching intent: it either applies a search or loads the profile, the first page and the
 * country list. Network callbacks run on OkHttp worker threads and pass results to the UI thread
 * through runOnUiThread, where the shared paging state (users, offset, loadingMore, noMoreUsers,
 * scrollOffset) is read and changed. The filter and age dialogs only edit filter and filterType;
 * loadUsers resets paging and starts a fresh request.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.b.c.g;
import com.supersonic.b.e.k;
import com.supersonic.b.e.p;
import com.supersonic.b.e.q;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Number of profiles asked for per request and the step added to offset per page. It is also
     * the threshold that decides whether a reply was a full page: with 50, a reply of 49 or fewer
     * entries ends paging.
     */
    private static int pageSize = 50;
    /**
     * First entry put into countryList by fetchCountries. Choosing it in the country dialog clears
     * the country filter instead of sending it as a value.
     */
    private static String allCountryLabel = "# All";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new UserAdapter every time a page arrives, so no adapter state survives from
     * one page to the next.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Kept so scrollToPosition can move the grid to where the newly added page begins after the
     * adapter is swapped.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Set by fetchProfile once the server returns the current user and null until then, which is
     * why the drawer and menu handlers check it before opening the profile screen.
     */
    private UserProfile profile;

    private FirebaseAnalytics analytics;
    /**
     * Created only in initOfferwall, which runs after the profile loads; until then it is null and
     * every caller checks for that.
     */
    private p offerwall;

    FloatingActionButton filterButton;
    ProgressBar loadMoreSpinner;
    ProgressBar loadingSpinner;
    /**
     * Sorted copy of countryList, rebuilt each time the country dialog opens. The dialog's click
     * handler indexes into this array, so it must stay unchanged while the dialog is open.
     */
    String[] countries;
    Button clearSearchButton;

    /**
     * Backing list for the grid. Index 0 always holds the plain Object added by loadUsers,
     * followed by UserProfile entries in server order. Each loadUsers call swaps in a new list,
     * and fetchUsers uses that identity to tell whether a reply still belongs to the current load.
     */
    private List<Object> users = new ArrayList<>();

    /**
     * Start index sent in the request path: 0 for the first page, then 50, 100 and so on as pages
     * are requested. onUsersFailed steps it back when a request fails.
     */
    private int offset = 0;
    /**
     * Gender, age and country values sent as form fields with every page request; empty strings
     * mean no restriction.
     */
    private UserFilter filter = new UserFilter();
    /**
     * loadingMore stops the scroll listener from starting a second page while one is in flight;
     * noMoreUsers is set once a reply holds fewer than pageSize entries.
     */
    private boolean loadingMore = false, noMoreUsers = false;
    /**
     * Length of the last short page, or 0 after a full page; scrollToPosition uses it to find
     * where the last page starts.
     */
    int scrollOffset = 0;
    /**
     * Base endpoint of the current sort, one of the ApiConfig profile URLs, to which fetchUsers
     * appends offset and pageSize. resetFilters sets it before the first load.
     */
    private String filterType = "";

    /**
     * Text size restored on the age label when the age dialog's X button clears the age.
     */
    float textSize = 14.0f;
    /**
     * Digits typed so far in the age dialog; reset each time the dialog opens.
     */
    String ageFilter = "";
    /**
     * False before the first age digit and true after it; the next digit completes the age and
     * closes the dialog.
     */
    boolean ageDigitPending = false;
    /**
     * Filled by fetchCountries from the server reply and read when the country dialog opens, so
     * the dialog is empty if that request has not finished.
     */
    List<String> countryList = new ArrayList<>();
    /**
     * Search text sent as the search form field with every page request; empty means no search.
     */
    String searchQuery = "";

    /**
     * One client shared by every request in this activity.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * True for 3000 ms after the first back press; a second press inside that window exits.
     */
    private Boolean exitPending = false;

    /**
     * setupViews must run before handleIntent because loadUsers reads swipeRefreshLayout and
     * loadingSpinner. resetFilters must also run before it so filterType holds an endpoint when
     * fetchUsers builds the first URL. Ads start last and do not depend on the data load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        setupViews();
        resetFilters();
        handleIntent(getIntent());
        initAds();
    }

    /**
     * Opens MoreAppsActivity; handleIntent calls it only once per process, guarded by the flag
     * kept on Global.
     */
    public void openMoreApps() {
        startActivity(new Intent(getApplicationContext(), MoreAppsActivity.class));
    }

    /**
     * Initialises the mobile ads SDK with the banner unit id from resources and loads one banner
     * into the adView layout element.
     */
    public void initAds() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("0137E4E77D79F51E0AE023CAA9D66377");
        mAdView.loadAd(adRequest.build());
    }

    /**
     * Sets up the offerwall for the given player id, which onProfileLoaded takes from the loaded
     * profile's id. The anonymous listener ignores every callback except the one taking two ints
     * and a boolean. That one forwards its arguments to reportPoints and returns true.
     */
    private void initOfferwall(String playerId) {
        offerwall = q.a();
        k supersonicObject = new k() {

            @Override
            public void a() { }

            @Override
            public boolean a(int credits, int totalCredits, boolean status) {
                reportPoints(credits, totalCredits, status);
                return true;
            }

            @Override
            public void a(g offerwallError) { }

            @Override
            public void b() { }

            @Override
            public void b(g offerwallError) { }

            @Override
            public void c(g offerwallError) { }

            @Override
            public void c() { }
        };
        // The listener is attached before initOfferwall and getOfferwallCredits are called, so it
        // is already in place when those calls run.
        offerwall.setOfferwallListener(supersonicObject);

        final SupersonicConfig s = SupersonicConfig.getConfigObj();
        s.setClientSideCallbacks(true);
        offerwall.initOfferwall(this, "YOUR_SUPERSONIC_APP_KEY", playerId);
        offerwall.getOfferwallCredits();
    }

    /**
     * Posts a credit change to ApiConfig.userPointUrl and does nothing when status is true or
     * points is 0. For example, credits 5, total 20 and status false send point=5, totalPoint=20
     * and f_app=true. The reply is discarded and network failures are ignored, so a lost report is
     * not retried.
     */
    private void reportPoints(int points, int totalPoints, boolean status) {
        if (status || points == 0)
            return;

        FormBody.Builder body = new FormBody.Builder()
                .add("point", String.valueOf(points))
                .add("totalPoint", String.valueOf(totalPoints))
                .add("f_app", "true");
        Request request = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .post(body.build())
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {}

            public void onResponse(Call call, Response response) {
                // The body is closed unread to release the connection, since the reply is not
                // used.
                response.body().close();
            }
        });
    }

    /**
     * Sends a GET to the same points URL and writes the raw reply text into the given view;
     * showProfileNav uses this for the coin count in the drawer. Failures and non-success replies
     * leave the view unchanged.
     */
    private void loadTextIntoView(final TextView textView) {
        Request request = new Request.Builder()
                .url(ApiConfig.userPointUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {}

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so only the non-success branch
                    // needs an explicit close.
                    final String coin = response.body().string();
                    // OkHttp callbacks run on a worker thread, and views may only be touched on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(coin);
                        }
                    });

                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Copies age, gender, location and profile id of the loaded profile into analytics user
     * properties; showProfileNav calls it each time the profile loads.
     */
    private void setAnalyticsUserProperties(UserProfile userProfile) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setUserProperty("user_age", userProfile.getAge());
        analytics.setUserProperty("user_gender", userProfile.getGender());
        analytics.setUserProperty("user_country", userProfile.getLocation());
        analytics.setUserProperty("profile_id", userProfile.getProfileId());
    }

    /**
     * Installs the toolbar as the action bar with a fixed title and restyles the title text. It
     * then wires the drawer toggle and the navigation listener to this activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sfriends");

        Typeface mTitleFont = Typeface.create("sans-serif-smallcaps", Typeface.BOLD);
        // getToolbarTitleView reaches the title view through a private field by reflection.
        TextView mTitleTextView = getToolbarTitleView(toolbar);
        mTitleTextView.setTypeface(mTitleFont);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState below matches
        // the icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item clicks arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Reads the Toolbar's private mTitleTextView field by reflection. getDeclaredField looks only
     * at the exact runtime class, so a subclass or a different field name returns null. Both
     * reflection exceptions are swallowed and null is returned.
     */
    private TextView getToolbarTitleView(Toolbar toolbar) {
        TextView titleTextView = null;

        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;
    }

    /**
     * Sets up a four-column grid with spacing and an endless-scroll listener. When the last item
     * becomes visible and no load is running, the listener asks for the next page, provided the
     * list holds at least pageSize entries and the last reply was full.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view_users);
        // Tells the RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        // Spacing in pixels for the current screen density, applied on every side but the top by
        // SpacingItemDecoration.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads through the activity's field rather than the callback argument; both refer
                // to the same view because the listener is added to it.
                GridLayoutManager layoutManager = ((GridLayoutManager) MainPageActivity.this.recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires only when the last adapter position is visible, e.g. position 50 in a list
                // of 51 items.
                if (!loadingMore && lastVisibleItem == (totalItemCount - 1)) {
                    loadingMore = true;
                    // users.size() counts the placeholder at index 0, so a full first page gives
                    // 51 entries and passes the 50 threshold.
                    if (users.size() >= pageSize && !noMoreUsers) {
                        loadingMore = true;
                        loadMoreSpinner.setVisibility(View.VISIBLE);
                        // offset advances before the request is built because fetchUsers reads it
                        // into the URL; for example 0 becomes 50. onUsersFailed undoes this step
                        // if the request fails.
                        offset = offset + pageSize;
                        fetchUsers(filter);
                    }
                }
            }
        });
    }

    /**
     * Search intents set searchQuery, reload with the current sort and show the clear-search
     * button. Any other intent loads the profile unless the account value equals
     * ApiConfig.defaultEmail, loads the first page, opens MoreAppsActivity once per process and
     * fetches the country list.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            // loadUsers resets paging, so search results always start from offset 0.
            loadUsers(filterType);
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            // Only accounts whose value differs from ApiConfig.defaultEmail fetch a profile, so
            // the drawer header and the offerwall are set up only for them.
            if (!getAccountType().equals(ApiConfig.defaultEmail))
                fetchProfile();
            loadUsers(filterType);
            // Just once
            if (!((Global) getApplication()).isSocketReady()) {
                openMoreApps();
                ((Global) getApplication()).setSocketReady(true);
            }
            // Countries arrive asynchronously, so the country dialog stays empty until this
            // request completes.
            fetchCountries();
        }
    }

    /**
     * Walks the view tree depth first and sets white hint text on every TextView it finds, which
     * reaches the SearchView's inner text field. A null view is ignored.
     */
    private void tintHints(View view) {
        if (view == null)
            return;
        if (view instanceof TextView)
            ((TextView) view).setHintTextColor(Color.WHITE);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tintHints(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Inflates the toolbar menu and binds the SearchView to this activity's searchable
     * configuration, so a submitted query is delivered as an ACTION_SEARCH intent, which is the
     * case handleIntent reads.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        tintHints(searchView);
        return true;
    }

    /**
     * Only the chat action is handled here. It opens HomeActivity when the account value equals
     * ApiConfig.defaultEmail and ChatUserActivity otherwise. Every other item goes to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        if (item.getItemId() == R.id.action_chat) {
            if (getAccountType().equals(ApiConfig.defaultEmail)) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), ChatUserActivity.class);
                startActivity(intent);
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Closes the drawer at once and runs the chosen action 250 ms later on the main thread, so the
     * drawer starts closing before another screen or dialog appears. Items tied to an account send
     * the user to HomeActivity when the account value equals ApiConfig.defaultEmail. The method
     * always returns true, so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Captured as final so the delayed Runnable can read it.
        final int id = item.getItemId();
        closeDrawer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Selecting the home item does nothing beyond closing the drawer.
                if (id == R.id.nav_home) {
                } else if (id == R.id.nav_profile) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        // Without a loaded profile this item does nothing.
                        if (profile != null) {
                            Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                            intent.putExtra("PROFILE", profile);
                            intent.putExtra("ME", true);
                            startActivity(intent);
                        }
                    }
                } else if (id == R.id.nav_chat) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChatUserActivity.class);
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_settings) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_profile_views) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ProfileViewsActivity.class);
                        intent.putExtra("PROFILE", profile);
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_featured) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), FeatureActivity.class);
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_privacy_policy) {
                    HttpHelper.openUrl(getApplicationContext(), ApiConfig.privacyPolicyUrl);
                } else if (id == R.id.nav_5_star) {
                    showRateDialog();
                } else if (id == R.id.nav_download_free_app) {
                    Intent intent = new Intent(getApplicationContext(), MoreAppsActivity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_share) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this Awesome App for free: https://app.example/download");
                    sendIntent.setType("text/plain");
                    // createChooser always shows the app picker for the shared text.
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } else if (id == R.id.nav_earn_free_coin) {
                    if (getAccountType().equals(ApiConfig.defaultEmail)) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    } else {
                        // The offerwall exists only after the profile has loaded and initOfferwall
                        // has run; before that this item does nothing.
                        if (offerwall != null)
                            offerwall.showOfferwall();
                    }
                }
            }
        }, 250);
        return true;
    }

    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Pull-to-refresh reloads the profile (unless the account value equals ApiConfig.defaultEmail)
     * and restarts the user list from the first page with the current sort and filters.
     */
    public void setupSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each refresh that loads a profile also runs onProfileLoaded again once
                        // the reply arrives.
                        if (!getAccountType().equals(ApiConfig.defaultEmail))
                            fetchProfile();
                        loadUsers(filterType);
                    }
                });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimaryDark);
    }

    /**
     * Starts a fresh list load for the given endpoint. It resets all paging state, replaces users
     * with a new list holding only the placeholder, and stores type in filterType before
     * fetchUsers reads it. Because the list is replaced rather than cleared, replies to older
     * requests fail the identity check in fetchUsers and onUsersFailed and are dropped.
     */
    public void loadUsers(String type) {
        // The full-screen spinner appears only when the swipe indicator is not already showing, so
        // the user sees a single progress indicator.
        if (!swipeRefreshLayout.isRefreshing())
            loadingSpinner.setVisibility(View.VISIBLE);

        // These four values must start over together: offset 0 asks for the first page, and the
        // flags allow the scroll listener to page again.
        offset = 0;
        loadingMore = false;
        noMoreUsers = false;
        scrollOffset = 0;
        users = new ArrayList<>();
        // This plain Object stays at index 0, ahead of all profiles, and is the first item
        // UserAdapter receives. It also counts toward the size check in the scroll listener.
        users.add(new Object());

        filterType = type;
        // The current filter fields and searchQuery go with this request.
        fetchUsers(filter);
    }

    /**
     * Builds the toolbar, swipe refresh and grid first, then binds the buttons and spinners that
     * loadUsers and the network callbacks rely on.
     */
    public void setupViews() {
        setupToolbar();
        setupSwipeRefresh();
        setupRecycler();

        filterButton = (FloatingActionButton) findViewById(R.id.btn_home_filter_id);
        loadMoreSpinner = (ProgressBar) findViewById(R.id.spinner_load_more_id);
        loadingSpinner = (ProgressBar) findViewById(R.id.spinner_laoding_id);
        clearSearchButton = (Button) findViewById(R.id.btn_clear_search);

        // The filter button only opens the panel; loading happens when the panel's Filter or Clear
        // button is pressed.
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // Clearing the search empties searchQuery before reloading, so the new request sends an
        // empty search field while keeping the other filters.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchQuery = "";
                loadUsers(filterType);
                clearSearchButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties all three filter fields and sets filterType to the new-users endpoint; both account
     * branches choose the same endpoint.
     */
    private void resetFilters() {
        filter.setGender("");
        filter.setAge("");
        filter.setCountry("");

        if (getAccountType().equals(ApiConfig.defaultEmail)) {
            filterType = ApiConfig.profileNewUsersUrl;
        } else {
            filterType = ApiConfig.profileNewUsersUrl;
        }
    }

    /**
     * Copies countryList into a sorted array and shows it as a pick list. Choosing the all entry
     * clears the country filter and restores the plain white label. Any other entry becomes the
     * filter and shows on the label as the label text, " | " and the name, in the accent colour.
     * Nothing is loaded until the panel's Filter button is pressed.
     */
    public void showCountryDialog(final TextView textView) {
        countries = new String[countryList.size()];
        countries = countryList.toArray(countries);

        // Uses natural String order. The all label starts with '#', which sorts before letters, so
        // it comes ahead of country names that begin with a letter.
        Arrays.sort(countries);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_country));
        builder.setItems(countries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by text, so a country from the server spelled exactly like
                // the all label would also clear the filter.
                if (countries[which].equals(allCountryLabel)) {
                    filter.setCountry("");
                    textView.setText(getResources().getString(R.string.country));
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                } else {
                    filter.setCountry(countries[which]);
                    textView.setText(getResources().getString(R.string.country) + " | " + countries[which]);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Scrolls to the item just before the newest page. After a short page, scrollOffset is that
     * page's length: with 121 items and a 20-entry page it goes to 121 - 20 - 1 = 100. After a
     * full page it uses pageSize, so 101 items go to 101 - 50 - 1 = 50, and a full first page of
     * 51 items goes to 0.
     */
    private void scrollToPosition(int count) {
        if (scrollOffset != 0)
            gridLayoutManager.scrollToPosition(count - scrollOffset - 1);
        else
            gridLayoutManager.scrollToPosition(count - pageSize - 1);
    }

    /**
     * Posts the feedback text, kept in the record's name, and the star count, kept in its age, to
     * ApiConfig.feedbackUrl. A thank-you alert appears on the UI thread only for a successful
     * reply; network failures show nothing.
     */
    public void sendFeedback(ContactRecord feedback) {
        FormBody.Builder body = new FormBody.Builder()
                .add("feedback", feedback.getName())
                .add("star", "" + feedback.getAge());
        Request request = new Request.Builder()
                .url(ApiConfig.feedbackUrl)
                .post(body.build())
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {}

            public void onResponse(Call call, Response response) {
                // The body is closed first because it is never read; isSuccessful depends only on
                // the status code, which remains available after closing.
                response.body().close();
                if (!response.isSuccessful())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Thank you", "We have received your feedback.");
                    }
                });
            }
        });
    }

    /**
     * Requests the current user's profile with the stored token and, on a successful reply, builds
     * a UserProfile from sixteen string fields. A missing field throws JSONException, which is
     * swallowed: profile keeps its previous value and both the drawer update and onProfileLoaded
     * are skipped. Network failures are likewise silent.
     */
    private void fetchProfile() {
        Request request = new Request.Builder()
                .url(ApiConfig.profileUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {}

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // profile is assigned on the worker thread and read through the field by
                        // the Runnable below on the UI thread.
                        profile = new UserProfile(
                                jsonObj.getString("_id"),
                                jsonObj.getString("username"),
                                jsonObj.getString("age"),
                                jsonObj.getString("country"),
                                jsonObj.getString("gender"),
                                jsonObj.getString("bio"),
                                jsonObj.getString("imageUrl"),
                                jsonObj.getString("firstname"),
                                jsonObj.getString("lastname"),
                                jsonObj.getString("viewCount"),
                                jsonObj.getString("addedCount"),
                                jsonObj.getString("usernameVerified"),
                                jsonObj.getString("isFeatured"),
                                jsonObj.getString("imageUrl_temp"),
                                jsonObj.getString("phone"),
                                jsonObj.getString("isInvisible")
                        );
                        // The drawer is filled before onProfileLoaded starts the offerwall and the
                        // online announcement.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProfileNav(profile);
                                onProfileLoaded(profile);
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Runs after every successful profile fetch, including pull-to-refresh. It stores the profile
     * on Global, sets up the offerwall with the profile id and reports the current owner id
     * through Global.announceOnline. A repeat fetch runs initOfferwall again and replaces
     * offerwall.
     */
    private void onProfileLoaded(UserProfile p) {
        ((Global) getApplication()).setCurrentProfile(p);

        initOfferwall(p.getProfileId());
        ((Global) getApplicationContext()).announceOnline(getOwnerId(getApplicationContext()));
    }

    /**
     * Fills the drawer header from the profile: the photo through Picasso, the first name, click
     * handlers for the photo and the coin icon, analytics properties, and the coin count from
     * loadTextIntoView. Everything after the photo depends on txt_name_nav being found. A
     * NullPointerException anywhere in the block ends the remaining setup without an error.
     */
    private void showProfileNav(UserProfile userProfile) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            ImageView imageView = (ImageView) drawer.findViewById(R.id.img_profile_nav);
            TextView txtName = (TextView) drawer.findViewById(R.id.txt_name_nav);

            // An empty URL leaves the image view with the visibility the layout gives it.
            if (!userProfile.getPhotoUrl().equals("")) {
                imageView.setVisibility(View.VISIBLE);
                // Loads user image using Picasso
                Picasso.with(getApplicationContext()).load(userProfile.getPhotoUrl()).into(imageView);
            }

            if (txtName != null) {
                txtName.setText(userProfile.getFirstName());

                // The profile's invisible flag is held as text, so only the exact string "true"
                // dims the photo to half opacity.
                if (userProfile.getInvisible().equals("true"))
                    imageView.setAlpha(0.5f);

                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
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
                    }
                });

                // Analytics properties are set only on this path, after the name view was found.
                setAnalyticsUserProperties(userProfile);

                ImageView imgCoin = (ImageView) drawer.findViewById(R.id.img_coin);
                imgCoin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (getAccountType().equals(ApiConfig.defaultEmail)) {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                        } else {
                            if (offerwall != null)
                                offerwall.showOfferwall();
                        }
                    }
                });

                TextView txtCoin = (TextView) drawer.findViewById(R.id.txt_coin);
                // The coin count is fetched separately and appears whenever that request returns.
                loadTextIntoView(txtCoin);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Requests one page for the current filterType, offset and pageSize, with the three filter
     * fields and searchQuery as form data. If filterType is U and offset is 50, the URL is
     * U/50/50. The reply must be a JSON array of objects, and entries whose ownerId equals the
     * current user's id are left out.
     */
    public void fetchUsers(UserFilter filter) {
        FormBody.Builder body = new FormBody.Builder()
                .add("gender", filter.getGender())
                .add("age", filter.getAge())
                .add("country", filter.getCountry())
                .add("search", searchQuery);

        Request request = new Request.Builder()
                .url(filterType + "/" + offset + "/" + pageSize)
                .post(body.build())
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        // the list this page belongs to; a refresh or a new filter starts another
        final List<Object> list = users;
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                onUsersFailed(list);
            }

            public void onResponse(Call call, Response response) throws IOException {
                // A null or non-success reply is handled the same way as a network failure.
                if (response == null || !response.isSuccessful()) {
                    onUsersFailed(list);
                    return;
                }
                try {
                    // The whole page is parsed on the worker thread; a JSONException at any entry
                    // discards the page and goes to onUsersFailed.
                    String data = response.body().string();
                    final JSONArray jsonArray = new JSONArray(data);
                    // read here, added to the shown list on the UI thread
                    final List<Object> page = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        // The signed-in user's own entry is skipped, while noMoreUsers and
                        // scrollOffset below still use the raw array length.
                        if (!jsonObj.getString("ownerId").equals(getOwnerId(getApplicationContext())))
                            page.add(new UserProfile(
                                    jsonObj.getString("ownerId"),
                                    jsonObj.getString("_id"),
                                    jsonObj.getString("username"),
                                    jsonObj.getString("age"),
                                    jsonObj.getString("country"),
                                    jsonObj.getString("gender"),
                                    jsonObj.getString("bio"),
                                    jsonObj.getString("imageUrl"),
                                    jsonObj.getString("firstname"),
                                    jsonObj.getString("lastname"),
                                    jsonObj.getString("viewCount"),
                                    jsonObj.getString("addedCount"),
                                    jsonObj.getString("usernameVerified"),
                                    jsonObj.getString("isFeatured")
                            ));
                    }

                    // All shared paging state changes on the UI thread, so the scroll listener,
                    // which also runs there, never sees a half-applied page.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply for a list that loadUsers has since replaced is dropped, so
                            // a late page from an older search or filter cannot be appended to the
                            // new list.
                            if (list != users)
                                return;
                            // A reply shorter than pageSize is treated as the last page: 20
                            // entries set noMoreUsers and scrollOffset to 20, while a full 50
                            // clears both.
                            if (jsonArray.length() < pageSize) {
                                noMoreUsers = true;
                                scrollOffset = jsonArray.length();
                            }
                            else {
                                noMoreUsers = false;
                                scrollOffset = 0;
                            }

                            // The page is appended to the same list object that was captured when
                            // the request was made.
                            users.addAll(page);
                            // A new adapter is built over the same list for every page;
                            // scrollToPosition then moves the grid to the start of the new page.
                            adapter = new UserAdapter(getApplicationContext(), users);
                            recyclerView.setAdapter(adapter);
                            scrollToPosition(adapter.getItemCount());
                            loadingSpinner.setVisibility(View.GONE);
                            loadMoreSpinner.setVisibility(View.GONE);
                            // Clears the in-flight flag so the scroll listener may request the
                            // next page.
                            if (loadingMore)
                                loadingMore = false;
                            // Stops the swipe indicator whether the load came from a pull, a
                            // filter or a scroll.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (JSONException e) {
                    onUsersFailed(list);
                }
            }
        });
    }

    // A page that failed stops the spinners and is asked for again on the next scroll to the end
    private void onUsersFailed(final List<Object> list) {
        // Runs on the UI thread because it changes the shared paging state and the spinners.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures belonging to a replaced list are ignored, just as stale pages are.
                if (list != users)
                    return;
                // Undoes the step the scroll listener added: offset 100 goes back to 50, so the
                // next scroll to the end asks for 100 again. A failed first page leaves offset at
                // 0.
                if (offset > 0)
                    offset = offset - pageSize;
                // noMoreUsers is left as it was, so the retry remains possible as long as the
                // previous reply was full.
                loadingMore = false;
                loadingSpinner.setVisibility(View.GONE);
                loadMoreSpinner.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the country names, then appends the all label followed by every entry of the reply's
     * countries array to countryList. Failures, non-success replies and malformed JSON leave the
     * list unchanged.
     */
    public void fetchCountries() {
        Request request = new Request.Builder()
                .url(ApiConfig.countryUrl)
                .addHeader("Authorization", getAuthToken(getApplicationContext()))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            public void onFailure(Call call, IOException e) {}

            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        JSONArray jsonArray = jsonObj.getJSONArray("countries");

                        // The all label goes in before the names, but its place in the dialog
                        // comes from the sort in showCountryDialog, not from this order.
                        countryList.add(allCountryLabel);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            countryList.add(jsonArray.get(i).toString());
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Shows a custom dialog of 325 by 300 dp converted to pixels. Title and body replace the
     * layout's text only when they are not empty, and the OK button closes the dialog.
     */
    public void showAlert(String title, String body) {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_alert_dialog, null);
        // Each dp size is multiplied by the density, then 0.5 is added before truncation to round
        // it: at density 2.0, 325 becomes 650 and 300 becomes 600; at 1.5, 325 * 1.5 + 0.5 =
        // 488.0, giving 488.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(((int) (325 * scale + 0.5f)), ((int) (300 * scale + 0.5f)));
        dialog.addContentView(dialogView, adParams);

        dialogView.setBackgroundResource(R.drawable.rectange_image);
        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_alert_title_id);
        final TextView txtBody = (TextView) dialogView.findViewById(R.id.txt_alert_body_id);

        // An empty title or body keeps whatever text the inflated layout already has.
        if (!title.equals(""))
            txtTitle.setText(title);

        if (!body.equals(""))
            txtBody.setText(body);

        Button btnOk = (Button) dialogView.findViewById(R.id.btn_alert_ok_id);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        // The check keeps show from running on a dialog that is already visible.
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Shows a 320 by 240 dp keypad for a two-digit age. The first digit only sets ageDigitPending;
     * the second closes the dialog, stores the two-digit text in filter and shows it on the label.
     * For example, pressing 2 then 7 gives "27". If the dialog is closed after one digit, filter
     * stays unchanged.
     */
    public void showAgeDialog(final TextView textView) {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image_not_rounded);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_choose_age_dialog, null);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(((int) (320 * scale + 0.5f)), ((int) (240 * scale + 0.5f)));
        dialog.addContentView(dialogView, adParams);

        dialogView.setBackgroundResource(R.color.colorAccent);
        // Reset on every opening so a half-entered age from an earlier opening does not carry
        // over.
        ageFilter = "";
        ageDigitPending = false;

        // X closes the dialog, clears the age filter and restores the plain label in white at
        // textSize.
        final Button btnX = (Button) dialogView.findViewById(R.id.btn_choose_age_x);
        btnX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                textView.setText(getResources().getString(R.string.age_2));
                filter.setAge("");
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                textView.setTextSize(textSize);
            }
        });

        // Digit buttons 1 to 9 and 0 all follow the same two-press pattern and differ only in the
        // digit appended. A leading zero is kept, so 0 then 5 gives "05".
        final Button btn1 = (Button) dialogView.findViewById(R.id.btn_choose_age_1);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "1";
                // Second press: the age is complete, so it is applied and the dialog closes.
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    // First press: wait for the second digit.
                    ageDigitPending = true;
                }

            }
        });

        final Button btn2 = (Button) dialogView.findViewById(R.id.btn_choose_age_2);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "2";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn3 = (Button) dialogView.findViewById(R.id.btn_choose_age_3);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "3";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn4 = (Button) dialogView.findViewById(R.id.btn_choose_age_4);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "4";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn5 = (Button) dialogView.findViewById(R.id.btn_choose_age_5);
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "5";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn6 = (Button) dialogView.findViewById(R.id.btn_choose_age_6);
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "6";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn7 = (Button) dialogView.findViewById(R.id.btn_choose_age_7);
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "7";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn8 = (Button) dialogView.findViewById(R.id.btn_choose_age_8);
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "8";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn9 = (Button) dialogView.findViewById(R.id.btn_choose_age_9);
        btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "9";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        final Button btn0 = (Button) dialogView.findViewById(R.id.btn_choose_age_0);
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageFilter += "0";
                if (ageDigitPending) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    textView.setText(getResources().getString(R.string.age_2) + " | " + ageFilter);
                    filter.setAge(ageFilter);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    ageDigitPending = true;
                }

            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Opens a full-screen filter panel over the list. Picking a sort item sets filterType at once;
     * gender items set the filter's gender; age and country open their own pickers. Nothing is
     * fetched until Filter calls loadUsers, and Close keeps every change made so far, so those
     * changes apply on the next load.
     */
    public void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color0Alpha);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_filter_dialog, null);
        // Content is sized to the full display width and height in pixels.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(getApplicationContext().getResources().getDisplayMetrics().widthPixels, getApplicationContext().getResources().getDisplayMetrics().heightPixels);
        dialog.addContentView(dialogView, adParams);
        // Dimming is removed so the list stays visible behind the panel.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final TextView txtFilterMostAdded = (TextView) dialogView.findViewById(R.id.txt_filter_most_added);
        final TextView txtFilterMostViewed = (TextView) dialogView.findViewById(R.id.txt_filter_most_viewed);
        final TextView txtFilterNearMe = (TextView) dialogView.findViewById(R.id.txt_filter_near_me);
        final TextView txtFilterNewUsers = (TextView) dialogView.findViewById(R.id.txt_filter_new_users);
        final TextView txtFilterVerified = (TextView) dialogView.findViewById(R.id.txt_filter_verified);
        final TextView txtFilterOldUsers = (TextView) dialogView.findViewById(R.id.txt_filter_old_users);
        final TextView txtFilterFeatured = (TextView) dialogView.findViewById(R.id.txt_filter_featured);

        // Each of the seven sort items first sets all seven to white, then marks the clicked view
        // in the accent colour and stores its endpoint in filterType.
        txtFilterMostAdded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileMostAddedUrl;
            }
        });

        txtFilterMostViewed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileMostViewedUrl;
            }
        });

        txtFilterNearMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileNearByUrl;
            }
        });

        txtFilterNewUsers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileNewUsersUrl;
            }
        });

        txtFilterVerified.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileVerifiedUrl;
            }
        });

        txtFilterOldUsers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileOldUsersUrl;
            }
        });

        txtFilterFeatured.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                ((TextView) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filterType = ApiConfig.profileFeaturedUrl;
            }
        });

        // The age and country labels are passed to their pickers, which rewrite them once a value
        // is chosen.
        final TextView txtFilterAge = (TextView) dialogView.findViewById(R.id.txt_filter_age);
        txtFilterAge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAgeDialog(txtFilterAge);
            }
        });

        final TextView txtFilterCountry = (TextView) dialogView.findViewById(R.id.txt_filter_country);
        txtFilterCountry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCountryDialog(txtFilterCountry);
            }
        });

        final TextView txtFilterAllGender = (TextView) dialogView.findViewById(R.id.txt_filter_all_gender);
        final TextView txtFilterMale = (TextView) dialogView.findViewById(R.id.txt_filter_male);
        final TextView txtFilterFemale = (TextView) dialogView.findViewById(R.id.txt_filter_female);

        txtFilterAllGender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterAllGender.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                txtFilterMale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFemale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                // An empty gender means no gender restriction in the request.
                filter.setGender("");
            }
        });

        txtFilterMale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterAllGender.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                txtFilterFemale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                filter.setGender("Male");
            }
        });

        txtFilterFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtFilterAllGender.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterMale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                txtFilterFemale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                filter.setGender("Female");
            }
        });

        // Filter closes the panel and reloads from offset 0 with the endpoint in filterType and
        // the current filter fields.
        final Button btnFilterFilter = (Button) dialogView.findViewById(R.id.btn_filter_filter);
        btnFilterFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                loadUsers(filterType);
            }
        });

        // Clear empties the filters and the search, hides the clear-search button and reloads the
        // new-users endpoint, which loadUsers also stores in filterType. Both account branches
        // load the same endpoint.
        final Button btnFilterClear = (Button) dialogView.findViewById(R.id.btn_filter_clear);
        btnFilterClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }

                filter.setCountry("");
                filter.setGender("");
                filter.setAge("");
                searchQuery = "";
                clearSearchButton.setVisibility(View.GONE);

                if (getAccountType().equals(ApiConfig.defaultEmail)) {
                    loadUsers(ApiConfig.profileNewUsersUrl);
                } else {
                    loadUsers(ApiConfig.profileNewUsersUrl);
                }
            }
        });

        // Close only hides the panel; filterType and filter keep any selections made.
        final Button btnFilterClose = (Button) dialogView.findViewById(R.id.btn_filter_close);
        btnFilterClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        // Restores labels and highlights from the current filter and filterType, so a reopened
        // panel shows what is set.
        if (!filter.getCountry().equals("")) {
            txtFilterCountry.setText(getResources().getString(R.string.country) + " | " + filter.getCountry());
            txtFilterCountry.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }
        if (!filter.getGender().equals("")) {
            if (filter.getGender().equals("Male"))
                txtFilterMale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            if (filter.getGender().equals("Female"))
                txtFilterFemale.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }
        if (!filter.getAge().equals("")) {
            txtFilterAge.setText(getResources().getString(R.string.age_2) + " | " + filter.getAge());
            txtFilterAge.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }

        // At most one of these matches, since filterType holds a single endpoint.
        if (filterType.equals(ApiConfig.profileNearByUrl))
            txtFilterNearMe.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileMostAddedUrl))
            txtFilterMostAdded.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileMostViewedUrl))
            txtFilterMostViewed.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileNewUsersUrl))
            txtFilterNewUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileVerifiedUrl))
            txtFilterVerified.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileOldUsersUrl))
            txtFilterOldUsers.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        if (filterType.equals(ApiConfig.profileFeaturedUrl))
            txtFilterFeatured.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Shows a rating dialog of 325 by 350 dp. One to three stars replace the stars with a feedback
     * form and record the star count. Four or five stars close the dialog and open the store page.
     * Submitting the form sends the text and star count through sendFeedback.
     */
    public void showRateDialog() {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_rate_us_dialog, null);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(((int) (325 * scale + 0.5f)), ((int) (350 * scale + 0.5f)));
        dialog.addContentView(dialogView, adParams);

        dialogView.setBackgroundResource(R.drawable.rectange_image);
        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_rate_us_id);
        final TextView txtBody = (TextView) dialogView.findViewById(R.id.txt_rate_us_body_id);
        final LinearLayout llStars = (LinearLayout) dialogView.findViewById(R.id.view_stars_id);
        final EditText etFeedback = (EditText) dialogView.findViewById(R.id.et_feedback_id);
        // The ContactRecord carries the feedback: its name holds the text and its age the star
        // count, which sendFeedback posts as feedback and star.
        final ContactRecord feedback = new ContactRecord();

        final Button btnSubmitFeedback = (Button) dialogView.findViewById(R.id.btn_submit_feedback_id);
        btnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                // An empty text is sent as "...", so the feedback field is never empty.
                if (etFeedback.getText().toString().equals(""))
                    feedback.setName("...");
                else {
                    feedback.setName(etFeedback.getText().toString());
                }
                sendFeedback(feedback);
            }
        });

        // The form starts hidden and appears only after a rating of one to three stars.
        btnSubmitFeedback.setVisibility(View.GONE);
        etFeedback.setVisibility(View.GONE);

        final ImageView imgStar1 = (ImageView) dialogView.findViewById(R.id.btn_rate_star_1);
        imgStar1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llStars.setVisibility(View.GONE);
                btnSubmitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                // The star count is stored now but sent only when the form is submitted; closing
                // the dialog sends nothing.
                feedback.setAge(1);
            }
        });

        final ImageView imgStar2 = (ImageView) dialogView.findViewById(R.id.btn_rate_star_2);
        imgStar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llStars.setVisibility(View.GONE);
                btnSubmitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                feedback.setAge(2);
            }
        });

        final ImageView imgStar3 = (ImageView) dialogView.findViewById(R.id.btn_rate_star_3);
        imgStar3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llStars.setVisibility(View.GONE);
                btnSubmitFeedback.setVisibility(View.VISIBLE);
                etFeedback.setVisibility(View.VISIBLE);
                txtTitle.setText(getResources().getString(R.string.feedback_title));
                txtBody.setText(getResources().getString(R.string.feedback_body));
                feedback.setAge(3);
            }
        });

        // Four and five stars skip the feedback form and send nothing to the server.
        final ImageView imgStar4 = (ImageView) dialogView.findViewById(R.id.btn_rate_star_4);
        imgStar4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                openStorePage();
            }
        });

        final ImageView imgStar5 = (ImageView) dialogView.findViewById(R.id.btn_rate_star_5);
        imgStar5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                openStorePage();
            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Opens ApiConfig.playStoreUrl with ACTION_VIEW, so the system chooses the app that handles
     * the address.
     */
    public void openStorePage() {
        Uri uri = Uri.parse(ApiConfig.playStoreUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(goToMarket);
    }

    /**
     * Back first closes an open drawer. Otherwise the first press shows a prompt and sets
     * exitPending for 3000 ms. A second press inside that window sends the user to the home
     * screen, finishes this activity and ends the process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitPending) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                System.exit(0);
            } else {
                // The snackbar is anchored to the filter button's view; its "Action" label has no
                // listener.
                Snackbar.make(filterButton, "Press back again to exit", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                exitPending = true;

                // The handler is created on the main thread, so the reset runs there, in sequence
                // with the back presses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }

                }, 3000);
            }
        }
    }

    /**
     * Token stored on Global and sent as the Authorization header on every request in this
     * activity.
     */
    public static String getAuthToken(Context context) {
        return ((Global) context.getApplicationContext()).getToken();
    }

    /**
     * Current user's id from Global; fetchUsers compares it with each entry's ownerId to leave out
     * the user's own profile.
     */
    public static String getOwnerId(Context context) {
        return ((Global) context.getApplicationContext()).getCurrentUserId();
    }

    /**
     * Returns Global's getDemoEmail value; every account check in this class compares it with
     * ApiConfig.defaultEmail.
     */
    public String getAccountType() {
        return ((Global) getApplicationContext().getApplicationContext()).getDemoEmail();
    }

    /**
     * The offerwall receives resume and pause calls only after initOfferwall has created it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (offerwall != null)
            offerwall.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (offerwall != null)
            offerwall.onPause(this);
    }

    /**
     * Adds spacing around grid cells. Left, right and bottom spacing go on every cell, so with 8
     * px, neighbouring cells sit 16 px apart side by side and 8 px apart between rows.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel value from R.dimen.spacing, passed in by setupRecycler.
         */
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0)
                outRect.top = spacing;
            else
                outRect.top = 0;
        }
    }
}
