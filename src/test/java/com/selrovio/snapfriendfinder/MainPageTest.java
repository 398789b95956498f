/*
 * Tests the main page's people grid, its paging, its pull to refresh and its back key, and
 * provides helpers that the other page tests import. openMainPage builds the activity and lets its
 * first work run, names reads whom the grid shows, idle advances the main looper, and
 * pullToRefresh calls the refresh listener directly. Tests combine these helpers with waitFor
 * because lists load asynchronously from the stub server. Private fields are reached through
 * reflection, both to make a page load fail and to fire the refresh.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Browse people, the paging rule, and back on the main page. */
public class MainPageTest extends AppTestSupport {

    /**
     * Runs the activity through its whole setup, then runs 100 ms of the main looper so the work
     * posted during creation has started.
     */
    static MainPageActivity openMainPage(Intent intent) {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        idle(100);
        return page;
    }

    /** The first names of the people the grid shows after the own cell. */
    static List<String> names(MainPageActivity page) {
        // Only UserProfile items count, which skips the own cell; while no adapter is set the
        // result is an empty list.
        List<String> names = new ArrayList<>();
        RecyclerView grid = page.findViewById(R.id.my_recycler_view_users);
        if (grid.getAdapter() != null) {
            for (Object item : ((UserAdapter) grid.getAdapter()).items) {
                if (item instanceof UserProfile) {
                    names.add(((UserProfile) item).getFirstName());
                }
            }
        }
        return names;
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that become due in that time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user's pull ends in the layout's refresh listener. */
    static void pullToRefresh(MainPageActivity page) throws Exception {
        // The listener sits in SwipeRefreshLayout's private field mListener; it is read by
        // reflection and called directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeContainer))).onRefresh();
    }

    @Test
    public void memberSeesPeopleOwnCellAndDrawerHeaderAndPullsToRefresh() throws Exception {
        String myName = unique("Me"), otherName = unique("Other"), lateName = unique("Late");
        Member me = newMember(myName, "Female", "22", "France");
        StubServer.call("PUT", "/api/profile", me.token,
                "imageUrl_temp", "http://res.cloudinary.com/demostudio/image/upload/v1/me.jpg");
        newMember(otherName, "Male", "30", "France");
        signIn(me);

        MainPageActivity page = openMainPage(new Intent(app(), MainPageActivity.class));
        waitFor("the other member", () -> names(page).contains(otherName));
        assertFalse(names(page).contains(myName));

        newMember(lateName, "Male", "30", "France");
        // The person and the coins added after the page opened appear only once the refresh
        // reloads both.
        StubServer.call("POST", "/api/user_point", me.token, "point", "150");
        pullToRefresh(page);
        TextView coins = page.findViewById(R.id.txt_coin);
        waitFor("the late member and the coins", () -> names(page).contains(lateName) && coins.getText().toString().equals("150"));
        assertEquals(myName, ((TextView) page.findViewById(R.id.txt_name_nav)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_profile_nav).getVisibility());

        idle(100);
        View own = ((RecyclerView) page.findViewById(R.id.my_recycler_view_users)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, own.findViewById(R.id.img_star_cell).getVisibility());
        own.findViewById(R.id.btn_feature_me_cell).performClick();
        waitForStart(FeatureActivity.class);
    }

    @Test
    public void aFullPageLetsTheNextScrollAskForOffsetFiftyAndAShortPageEndsTheList() throws Exception {
        String tag = unique("Paged");
        signIn(newMember(unique("Reader"), "Male", "40", "Peru"));
        for (int i = 0; i < 51; i++) {
            newMember(tag + "n" + i, "Male", "40", "Peru");
        }
        MainPageActivity page = openMainPage(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, tag));
        waitFor("the first page", () -> names(page).size() == 50);
        // Fifty of the 51 people fill the first page; n0, created first, is not among them, so it
        // is the one left for the next page.
        assertFalse(names(page).contains(tag + "n0"));

        RecyclerView grid = page.findViewById(R.id.my_recycler_view_users);
        // filterType holds the URL the next page is requested from; pointing it at a loopback
        // address with nothing listening makes that request fail.
        Field listUrl = MainPageActivity.class.getDeclaredField("filterType");
        listUrl.setAccessible(true);
        Object url = listUrl.get(page);
        listUrl.set(page, "http://127.0.0.1:1/api/v1/profile_new_users");
        scrollToEnd(grid);
        runFor(500);
        // After the failed request the load-more spinner is hidden again, and the same page can be
        // requested once the URL is restored.
        assertEquals(View.GONE, page.findViewById(R.id.spinner_load_more_id).getVisibility());
        listUrl.set(page, url);
        scrollToEnd(grid);
        waitFor("the second page, asked for again", () -> names(page).size() == 51);
        assertEquals(tag + "n0", names(page).get(50));

        // The second page held one person, fewer than 50, and that ended the list: another scroll
        // to the end shows no spinner and adds nobody.
        scrollToEnd(grid);
        assertEquals(View.GONE, page.findViewById(R.id.spinner_load_more_id).getVisibility());
        assertEquals(51, names(page).size());
    }

    @Test
    public void aCellTappedAsARefreshReplacesItOpensNothing() throws Exception {
        String tag = unique("Tapped");
        signIn(newMember(unique("Tapper"), "Male", "40", "Peru"));
        newMember(tag, "Male", "40", "Peru");
        MainPageActivity page = openMainPage(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, tag));
        waitFor("the person", () -> names(page).size() == 1);
        idle(100);

        RecyclerView grid = page.findViewById(R.id.my_recycler_view_users);
        // Keeps the cell of the person at position 1, just after the own cell, taken from the
        // adapter that the refresh is about to replace.
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        RecyclerView.Adapter before = grid.getAdapter();
        pullToRefresh(page);
        waitFor("the refreshed grid", () -> grid.getAdapter() != before);
        idle(100);
        shadowOf(app()).clearNextStartedActivities();
        cell.performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenExitsToHome() throws Exception {
        signIn(newMember(unique("Leaver"), "Male", "40", "Peru"));
        MainPageActivity page = openMainPage(new Intent(app(), MainPageActivity.class));
        DrawerLayout drawer = page.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so the first back has something to close.
        drawer.openDrawer(GravityCompat.START, false);

        page.onBackPressed();
        // Forty frames of 16 ms, 640 ms in all, with computeScroll driving the drawer's closing
        // animation to its end.
        for (int frame = 0; frame < 40; frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(page.findViewById(R.id.snackbar_text));

        page.onBackPressed();
        idle(100);
        assertEquals("Press back again to exit", ((TextView) page.findViewById(R.id.snackbar_text)).getText().toString());

        // The third back calls System.exit(0). A SecurityManager that allows every other
        // permission but throws from checkExit turns the exit into an exception so the test run
        // keeps going, and the previous manager is restored in finally.
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            page.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(saved);
        }
        assertTrue(page.isFinishing());
        // Among the started intents, the page sent one to the home screen; earlier intents are
        // skipped until the first ACTION_MAIN.
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (!Intent.ACTION_MAIN.equals(intent.getAction()));
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Scrolls up, then down to the last cell, at once. */
    private static void scrollToEnd(RecyclerView grid) {
        // Scrolling up first means the downward scroll really moves the grid, so the scroll
        // handling that loads the next page runs even when the grid already rests at its end.
        grid.scrollBy(0, -100000);
        grid.scrollBy(0, 100000);
    }
}
