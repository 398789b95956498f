/*
 * Fills LoginActivity's fields through type and checks the replies to log-in and
 * forgotten-password requests, including the messages the stub server sends back. A successful log
 * in is judged by the session stored in the application and by the stub server accepting the saved
 * token.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in, and the forgotten-password request. */
public class LoginTest extends AppTestSupport {

    /**
     * Builds a fresh LoginActivity for each attempt, so no text or dialog carries over from the
     * previous one.
     */
    static LoginActivity type(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_login_email_id)).setText(email);
        ((EditText) activity.findViewById(R.id.txt_password_id)).setText(password);
        return activity;
    }

    @Test
    public void logInSavesTheSessionAndOpensTheMainPageAfterABlankAndAWrongPassword() throws Exception {
        Member member = newMember("Lena", "Female", "22", "Norway");
        // Sets a demo email so the successful log in can be seen to clear it.
        app().setDemoEmail(ApiConfig.defaultEmail);

        type(member.email, "").findViewById(R.id.btn_login_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, text(R.string.alert_complete_fields));

        type(member.email, "wrong").findViewById(R.id.btn_login_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, "Wrong email or password");
        assertEquals("", app().getToken());

        type(member.email, "secret1").findViewById(R.id.btn_login_id).performClick();
        waitForStart(MainPageActivity.class);
        assertEquals(member.id, app().getCurrentUserId());
        assertEquals("", app().getDemoEmail());
        // The saved token is accepted by the stub server and resolves to this member's profile.
        assertEquals(member.profileId, new JSONObject(StubServer.call("GET", "/api/profile", app().getToken())).getString("_id"));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheRequestedOrRefusedMessage() throws Exception {
        Member member = newMember("Tom", "Male", "30", "Chile");

        // Only the email field matters here; the stub server records the request in its
        // passwordResets list.
        type(member.email, "").findViewById(R.id.btn_password_forgot_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, text(R.string.password_forgot_requested));
        assertTrue(StubServer.state().getJSONArray("passwordResets").toString().contains("\"email\":\"" + member.email + "\""));

        type(unique("nobody") + "@mail.example", "").findViewById(R.id.btn_password_forgot_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, "No account has this email");
    }
}
