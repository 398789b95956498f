/*
 * Drives the main page's navigation drawer through Robolectric and checks which screen each item
 * starts, for a signed-in member and for a guest. Items are chosen with select, which fires the
 * menu action and then runs the main looper. The intents that result are read back from the
 * application's started-activity queue, either with waitForStart or with nextStarted, which skips
 * unrelated starts. The rating test also reads the stub server's recorded state to find the
 * feedback that was posted.
 */
package com.selrovio.snapfriendfinder;

import static com.selrovio.snapfriendfinder.MainPageTest.idle;
import static com.selrovio.snapfriendfinder.MainPageTest.openMainPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main page's drawer, rate and share the app. */
public class DrawerTest extends AppTestSupport {

    /**
     * Fires the menu item as if it were tapped, then advances the main looper 300 ms so the work
     * the selection posts has run before the caller looks for a started activity.
     */
    private static void select(MainPageActivity page, int itemId) {
        ((NavigationView) page.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(300);
    }

    /**
     * Pops started intents in order, discarding each one that fails the predicate, and returns the
     * first match; the assertion fails the test once the queue runs dry, so a missing start cannot
     * loop forever.
     */
    private static Intent nextStarted(Predicate<Intent> wanted) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            assertNotNull("nothing more was started", intent);
        } while (!wanted.test(intent));
        return intent;
    }

    /**
     * Saves the member's session first, so the main page built next opens as that member.
     */
    private static MainPageActivity memberPage(Member me) {
        signIn(me);
        return openMainPage(new Intent(app(), MainPageActivity.class));
    }

    @Test
    public void memberDrawerItemsOpenTheirScreens() throws Exception {
        Member me = newMember(unique("Navi"), "Female", "33", "Chile");
        MainPageActivity page = memberPage(me);
        // The profile item passes the current profile as its PROFILE extra, so the test waits
        // until that profile has loaded before selecting anything.
        waitFor("the own profile", () -> app().getCurrentProfile() != null);

        select(page, R.id.nav_profile);
        Intent mine = waitForStart(UserProfileActivity.class);
        assertTrue(mine.getBooleanExtra("ME", false));
        assertEquals(me.profileId, ((UserProfile) mine.getSerializableExtra("PROFILE")).getProfileId());
        select(page, R.id.nav_chat);
        waitForStart(ChatUserActivity.class);
        select(page, R.id.nav_settings);
        waitForStart(SettingsActivity.class);
        select(page, R.id.nav_profile_views);
        assertEquals(me.profileId, ((UserProfile) waitForStart(ProfileViewsActivity.class).getSerializableExtra("PROFILE")).getProfileId());
        select(page, R.id.nav_featured);
        waitForStart(FeatureActivity.class);
        select(page, R.id.nav_download_free_app);
        waitForStart(MoreAppsActivity.class);
        select(page, R.id.nav_privacy_policy);
        // The privacy policy opens as an ACTION_VIEW intent; nextStarted skips any activity
        // started in between and returns the first such intent.
        assertEquals(ApiConfig.privacyPolicyUrl, nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // Empties the queue so the home item can be shown to start nothing at all.
        shadowOf(app()).clearNextStartedActivities();
        select(page, R.id.nav_home);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void guestIsSentHomeByMemberItemsAndByTheJoinNowCell() {
        // A launch through MainActivity with no saved session ends on the main page as a guest, as
        // LaunchTest checks.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainPageActivity page = openMainPage(waitForStart(MainPageActivity.class));
        // Each member-only item sends a guest to HomeActivity; the predicate skips
        // MoreAppsActivity starts so they cannot hide the HomeActivity intent.
        for (int item : new int[] {R.id.nav_profile, R.id.nav_chat, R.id.nav_settings, R.id.nav_profile_views,
                R.id.nav_featured, R.id.nav_earn_free_coin}) {
            select(page, item);
            assertEquals(HomeActivity.class.getName(),
                    nextStarted(i -> !i.getComponent().getClassName().equals(MoreAppsActivity.class.getName())).getComponent().getClassName());
        }

        RecyclerView grid = page.findViewById(R.id.my_recycler_view_users);
        waitFor("the grid", () -> grid.getAdapter() != null);
        // Lets the grid lay out so that the view holder at position 0, the own cell, exists.
        idle(100);
        Button own = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_feature_me_cell);
        assertEquals("JOIN NOW", own.getText().toString());
        own.performClick();
        waitForStart(HomeActivity.class);
    }

    @Test
    public void lowRatingsAskForFeedbackSentToTheServerAndHighRatingsOpenTheStore() throws Exception {
        Member me = newMember(unique("Rater"), "Male", "50", "Chile");
        MainPageActivity page = memberPage(me);
        int[] stars = {R.id.btn_rate_star_1, R.id.btn_rate_star_2, R.id.btn_rate_star_3, R.id.btn_rate_star_4, R.id.btn_rate_star_5};
        // Stars 1 to 3 (i = 0, 1, 2) turn the same dialog into a feedback form; stars 4 and 5
        // close it and open the store URL taken from ApiConfig.
        for (int i = 0; i < 5; i++) {
            select(page, R.id.nav_5_star);
            Dialog rate = ShadowDialog.getLatestDialog();
            rate.findViewById(stars[i]).performClick();
            if (i < 3) {
                assertEquals(text(R.string.feedback_title), ((TextView) rate.findViewById(R.id.txt_rate_us_id)).getText().toString());
                assertEquals(View.VISIBLE, rate.findViewById(R.id.et_feedback_id).getVisibility());
            } else {
                assertFalse(rate.isShowing());
                assertEquals(ApiConfig.playStoreUrl, nextStarted(in -> Intent.ACTION_VIEW.equals(in.getAction())).getDataString());
            }
        }

        // A fresh dialog: two stars reveal the feedback field, and submitting posts the text with
        // the star count and the member's user id.
        select(page, R.id.nav_5_star);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_rate_star_2).performClick();
        String words = unique("Too slow ");
        ((EditText) rate.findViewById(R.id.et_feedback_id)).setText(words);
        rate.findViewById(R.id.btn_submit_feedback_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, "We have received your feedback.");

        JSONArray feedback = StubServer.state().getJSONArray("feedback");
        // The stub server appends each feedback it receives, so the last entry is the one just
        // sent; the star count arrives as the string 2.
        JSONObject sent = feedback.getJSONObject(feedback.length() - 1);
        assertEquals(words, sent.getString("feedback"));
        assertEquals("2", sent.getString("star"));
        assertEquals(me.id, sent.getString("userId"));
    }

    @Test
    public void shareOffersAChooserWithTheDownloadText() throws Exception {
        MainPageActivity page = memberPage(newMember(unique("Sharer"), "Male", "50", "Chile"));
        select(page, R.id.nav_share);
        // Sharing starts a chooser that wraps a plain-text ACTION_SEND intent, which is read back
        // from EXTRA_INTENT.
        Intent chooser = nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download this Awesome App for free"));
    }
}
