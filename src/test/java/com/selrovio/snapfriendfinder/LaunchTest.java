/*
 * Launches MainActivity under three session states and checks where each leads. With no saved
 * session it signs in with the demo account and opens the main page. A saved member session opens
 * the main page and wipes the demo email, and a login server that cannot be reached shows an alert
 * whose OK leads home.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher picks a session path. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void firstLaunchLogsInWithTheDemoAccountAndOpensTheMainPageAsAGuest() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(waitForStart(MainPageActivity.class) != null);
        assertEquals(ApiConfig.defaultEmail, app().getDemoEmail());
        assertTrue(app().getToken().length() > 0);
    }

    @Test
    public void savedSessionOfAMemberOpensTheMainPageAsThatMember() throws Exception {
        Member member = newMember("Ann", "Female", "20", "France");
        signIn(member);
        // A leftover demo email, which the launch must reset to empty.
        app().setDemoEmail("x");

        Robolectric.buildActivity(MainActivity.class).setup();

        waitForStart(MainPageActivity.class);
        assertEquals("", app().getDemoEmail());
    }

    @Test
    public void connectionErrorShowsAnAlertWhoseOkOpensHome() {
        // ApiConfig.loginUrl is static and shared with later tests, so it is restored in finally;
        // the loopback address on port 1 makes the log-in request fail to connect.
        String loginUrl = ApiConfig.loginUrl;
        ApiConfig.loginUrl = "http://127.0.0.1:1/api/login";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();

            Dialog alert = waitForDialog(R.id.txt_alert_body_id, text(R.string.server_connection_error));
            alert.findViewById(R.id.btn_alert_ok_id).performClick();

            waitForStart(HomeActivity.class);
        } finally {
            ApiConfig.loginUrl = loginUrl;
        }
    }
}
