/*
 * Checks the more-apps screen, which lists the ads in AppnextAPI's ADS list. A signed-in member's
 * first main page starts MoreAppsActivity once, and a second main page does not. The screen, built
 * from the captured intent, shows each ad's title and body and records both ads as impressions. It
 * records a click both when a row is tapped and when a row's download button is pressed. The test
 * shares AppnextAPI's static ADS, IMPRESSIONS and CLICKS lists, so it adds its ads before any page
 * opens.
 */
package com.selrovio.snapfriendfinder;

import static com.selrovio.snapfriendfinder.MainPageTest.idle;
import static com.selrovio.snapfriendfinder.MainPageTest.openMainPage;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** More apps. */
public class MoreAppsTest extends AppTestSupport {

    @Test
    public void opensOnceOnTheFirstMainPageListsTheAdsAndReportsImpressionsAndClicks() throws Exception {
        AppnextAd game = new AppnextAd(unique("Game"), "A game", "", "");
        AppnextAd tool = new AppnextAd(unique("Tool"), "A tool", "", "");
        AppnextAPI.ADS.addAll(asList(game, tool));
        signIn(newMember(unique("Player"), "Male", "19", "Chile"));

        openMainPage(new Intent(app(), MainPageActivity.class));
        Intent moreApps = waitForStart(MoreAppsActivity.class);
        // Clearing the queue of started activities means the loop below sees only what the second
        // main page starts; without it, the first page's start of the more-apps screen would fail
        // the check.
        shadowOf(app()).clearNextStartedActivities();
        openMainPage(new Intent(app(), MainPageActivity.class));
        Intent started;
        // Drains every activity the second main page started and fails if any is the more-apps
        // screen, which shows the screen opens only once.
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            assertNotEquals(MoreAppsActivity.class.getName(), started.getComponent().getClassName());
        }

        // Built from the intent the first page sent, so the screen gets whatever extras that page
        // put in it.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, moreApps).setup().get();
        // Lets queued work run before the rows are read.
        idle(100);
        assertEquals(View.VISIBLE, more.findViewById(R.id.btn_exit).getVisibility());
        ListView list = more.findViewById(R.id.list_more_apps);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(game.getAdTitle(), ((TextView) first.findViewById(R.id.txt_ad_title)).getText().toString());
        assertEquals(tool.getAdTitle(), ((TextView) second.findViewById(R.id.txt_ad_title)).getText().toString());
        assertEquals("A tool", ((TextView) second.findViewById(R.id.txt_ad_body)).getText().toString());
        assertTrue(AppnextAPI.IMPRESSIONS.containsAll(asList(game, tool)));

        // A tap on row 0 records a click for the first ad only and shows a "Loading..." toast.
        // Pressing the second row's download button then appends the second ad, so CLICKS keeps
        // the order and holds each click once.
        list.performItemClick(first, 0, 0);
        assertEquals(asList(game), AppnextAPI.CLICKS);
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.btn_ad_download_now).performClick();
        assertEquals(asList(game, tool), AppnextAPI.CLICKS);
    }
}
