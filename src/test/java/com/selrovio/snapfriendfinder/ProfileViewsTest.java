/*
 * Drives the profile-visitors screen against StubServer. The viewer helper records visits, tap
 * reads which profile a cell opens, pull sends the touches of a pull-to-refresh, and assertDrawer
 * walks every drawer item and names where it led. The paging test records 101 visits and checks
 * that the first page holds 100, newest first. It then makes the next-page request fail by
 * pointing profileViewsUrl at an unreachable port, checks that a later scroll still loads the
 * page, and checks that a refresh resets the list to 100. The drawer test compares each item's
 * destination from the settings screen and the visitors screen.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Profile visitors, and the drawers of settings and profile visitors. */
public class ProfileViewsTest extends AppTestSupport {

    /**
     * Creates a new member and has them view the given profile through the server API, so each
     * call adds one visit, newer than every earlier one.
     */
    private static Member viewer(Member of) throws Exception {
        Member viewer = newMember("Viewer", "Male", "21", "Kenya");
        StubServer.call("PUT", "/api/profile_viewed/" + of.profileId, viewer.token);
        return viewer;
    }

    /** The username the profile screen gets when the visitor's cell at this position is tapped. */
    private static String tap(RecyclerView list, int position) {
        // Scrolling first and idling lays out the cell; findViewHolderForAdapterPosition returns
        // null for a position that has not been laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // lastStarted also drops any older starts, so the intent read here is the one this tap
        // fired.
        Intent intent = SettingsTest.lastStarted();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return ((UserProfile) intent.getSerializableExtra("PROFILE")).getUsername();
    }

    @Test
    public void visitorsAreListedNewestFirstInPagesOf100AndPullToRefreshReloads() throws Exception {
        Member member = newMember("Fay", "Female", "27", "Kenya");
        // 1 + 99 + 1 gives 101 visits, one more than a page of 100.
        Member first = viewer(member);
        for (int i = 0; i < 99; i++) {
            viewer(member);
        }
        Member last = viewer(member);
        ProfileViewsActivity visitors = SettingsTest.open(SettingsTest.mainPageOf(member),
                R.id.nav_profile_views, ProfileViewsActivity.class);
        RecyclerView list = visitors.findViewById(R.id.my_recycler_view_users);

        waitFor("the first page", () -> list.getAdapter() != null);
        assertEquals(100, list.getAdapter().getItemCount());
        // Newest first: the visitor added last is at position 0, while the first visitor, the
        // 101st, is left for the next page.
        assertEquals(last.username, tap(list, 0));

        String viewsUrl = ApiConfig.profileViewsUrl;
        // Port 1 on the loopback refuses connections, so the next-page request fails. The URL is
        // restored in finally so later code reaches the server again.
        ApiConfig.profileViewsUrl = "http://127.0.0.1:1/api/profile_views";
        try {
            list.scrollToPosition(99);
            runFor(500);
        } finally {
            ApiConfig.profileViewsUrl = viewsUrl;
        }
        // After the failed request, the load-more spinner must be hidden again.
        assertEquals(View.GONE, visitors.findViewById(R.id.spinner_load_more_id).getVisibility());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the top and then to the end (tap scrolls to the last position) asks for the
        // page again; the condition repeats until the last cell opens the oldest visitor.
        waitFor("the next page, asked for again", () -> tap(list, list.getAdapter().getItemCount() - 1).equals(first.username));
        // 100 + 1 gives 101 cells once page two is appended.
        assertEquals(101, list.getAdapter().getItemCount());

        Member newest = viewer(member);
        list.scrollToPosition(0);
        pull(visitors.findViewById(R.id.swipeContainer));
        // After a refresh, the list holds only the first page again: 100 of the 102 visits, with
        // the newest visitor first.
        waitFor("the refreshed list", () -> list.getAdapter().getItemCount() == 100);
        assertEquals(newest.username, tap(list, 0));
    }

    /** Pulls the list down; Robolectric draws no frames, so the end of the spinner's animation (the
     *  spinner is the front child once pulled) is called here. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Runs pending main-thread work so the layout is in place before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves to 40 and then 800, and an up at 800 pull the content 790 pixels
        // down at x 100, all with the same event time.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // onAnimationEnd is not public on View, hence the reflection and setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(layout.getChildAt(layout.getChildCount() - 1));
    }

    /**
     * The drawer items, in the order that the expected names passed to assertDrawer follow.
     */
    private static final int[] DRAWER = {R.id.nav_home, R.id.nav_profile, R.id.nav_chat, R.id.nav_settings,
            R.id.nav_profile_views, R.id.nav_featured, R.id.nav_earn_free_coin, R.id.nav_download_free_app,
            R.id.nav_5_star, R.id.nav_share, R.id.nav_privacy_policy};

    /** Where each drawer item leads: a screen (+ the extras it carries), a page, an action or the rate dialog. */
    private static void assertDrawer(Activity screen, String... expected) {
        for (int i = 0; i < DRAWER.length; i++) {
            // Discards earlier starts so that started below is only what this item fired.
            SettingsTest.lastStarted();
            // Remembering the latest dialog lets a newly shown one be told apart from a dialog
            // left by an earlier item.
            Dialog before = ShadowDialog.getLatestDialog();
            ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(DRAWER[i], 0);
            // Advances the main looper 300 ms so the item's work runs, including anything it posts
            // with a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent started = SettingsTest.lastStarted();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // With no start, found is "rate dialog" when a new dialog with a star view appeared,
            // and "" otherwise. A start without a component gives its data URL or, lacking one,
            // its action. A start with a component gives the class name without the app package,
            // plus "+PROFILE" or "+ME" for those extras. For example, FeatureActivity with a
            // PROFILE extra gives "FeatureActivity+PROFILE".
            String found = started == null
                    ? (dialog != before && dialog.findViewById(R.id.view_stars_id) != null ? "rate dialog" : "")
                    : started.getComponent() == null
                    ? (started.getData() != null ? started.getDataString() : started.getAction())
                    : started.getComponent().getClassName().replace(Global.class.getPackage().getName() + ".", "")
                            + (started.hasExtra("PROFILE") ? "+PROFILE" : "") + (started.hasExtra("ME") ? "+ME" : "");
            assertEquals(expected[i], found);
        }
    }

    @Test
    public void drawersOfSettingsAndProfileVisitorsLeadWhereTheCodeSays() throws Exception {
        MainPageActivity main = SettingsTest.mainPageOf(newMember("Gus", "Male", "33", "Kenya"));
        SettingsActivity settings = SettingsTest.open(main, R.id.nav_settings, SettingsActivity.class);
        ProfileViewsActivity visitors = SettingsTest.open(main, R.id.nav_profile_views, ProfileViewsActivity.class);

        // The lists differ at each screen's own item, which gives "", and in extras: from
        // settings, the visitors and featured screens get PROFILE, while from visitors, featured
        // gets none. The earn-free-coin item gives "" from both screens: it starts nothing and
        // shows no rate dialog.
        assertDrawer(settings, "MainPageActivity", "UserProfileActivity+PROFILE+ME", "ChatUserActivity", "",
                "ProfileViewsActivity+PROFILE", "FeatureActivity+PROFILE", "", "MoreAppsActivity", "rate dialog",
                Intent.ACTION_CHOOSER, ApiConfig.privacyPolicyUrl);
        assertDrawer(visitors, "MainPageActivity", "UserProfileActivity+PROFILE+ME", "ChatUserActivity",
                "SettingsActivity", "", "FeatureActivity", "", "MoreAppsActivity", "rate dialog",
                Intent.ACTION_CHOOSER, ApiConfig.privacyPolicyUrl);
    }
}
