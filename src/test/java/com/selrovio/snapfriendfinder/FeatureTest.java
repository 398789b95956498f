/*
 * Checks that featuring a profile costs 200 coins and that offerwall credits reach the stub server
 * as points. Balances are seeded and read through the stub server's user_point endpoint. The
 * feature screen is opened from the main page's drawer via the SettingsTest helpers, and
 * featureScreen waits until the screen shows the expected balance before anything is clicked.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.supersonic.b.e.k;
import com.supersonic.b.e.q;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Get featured with coins, and offerwall credits reported as points. */
public class FeatureTest extends AppTestSupport {

    /**
     * Returns the raw body of the balance request; any exception is rethrown as an AssertionError,
     * which fails the test wherever this is called.
     */
    private static String points(Member member) {
        try {
            return StubServer.call("GET", "/api/user_point", member.token);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static FeatureActivity featureScreen(MainPageActivity main, String balance) {
        FeatureActivity feature = SettingsTest.open(main, R.id.nav_featured, FeatureActivity.class);
        TextView coins = feature.findViewById(R.id.txt_coins_value);
        waitFor("the balance", () -> coins.getText().toString().equals("YOU HAVE " + balance + " COINS"));
        return feature;
    }

    @Test
    public void fewerThan200CoinsAskToEarnMoreAnd200FeatureTheProfile() throws Exception {
        Member member = newMember("Hal", "Male", "28", "Chad");
        MainPageActivity main = SettingsTest.mainPageOf(member);

        featureScreen(main, "0").findViewById(R.id.btn_feature_me_now).performClick();
        Dialog alert = waitForDialog(R.id.txt_alert_title_id, "YOU NEED 200 COINS");
        Button earn = alert.findViewById(R.id.btn_alert_ok_id);
        assertEquals("EARN FREE COINS", earn.getText().toString());
        earn.performClick();
        assertFalse(alert.isShowing());
        assertFalse(profileOf(member).getBoolean("isFeatured"));

        // 250 coins clear the 200 threshold; featuring then returns to the main page and leaves
        // 250 - 200 = 50.
        StubServer.call("POST", "/api/user_point", member.token, "point", "250");
        featureScreen(main, "250").findViewById(R.id.btn_feature_me_now).performClick();

        waitForStart(MainPageActivity.class);
        assertTrue(profileOf(member).getBoolean("isFeatured"));
        assertEquals("50", points(member));
    }

    @Test
    public void offerwallCreditsAreReportedAsPointsUnlessTotalOrZero() throws Exception {
        Member member = newMember("Ida", "Female", "24", "Chad");
        SettingsTest.open(SettingsTest.mainPageOf(member), R.id.nav_featured, FeatureActivity.class);
        k listener = q.a().getOfferwallListener();
        // The listener's class is declared inside FeatureActivity, which shows that opening the
        // feature screen installed it.
        assertEquals(FeatureActivity.class, listener.getClass().getEnclosingClass());

        // Of these three calls only the last, (40, 40, false), may produce a point record; the
        // call with a zero first value and the call with a true last value must not be reported.
        listener.a(0, 10, false);
        listener.a(30, 30, true);
        listener.a(40, 40, false);

        waitFor("the points", () -> points(member).equals("40"));
        JSONArray records = StubServer.state().getJSONArray("points");
        // Other tests share the server, so only this member's records are counted, and exactly one
        // must exist.
        int mine = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("userId").equals(member.id)) {
                mine++;
                assertEquals("40 40 true", record.getInt("point") + " " + record.getString("totalPoint") + " " + record.getString("f_app"));
            }
        }
        assertEquals(1, mine);
    }
}
