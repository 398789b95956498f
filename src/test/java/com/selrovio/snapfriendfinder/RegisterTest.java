/*
 * Exercises RegisterActivity. form builds a fresh screen, and fill types the four fields and
 * presses register, so each call produces whatever alert or start the activity raises. A
 * successful register must save the token and the user id that StubServer's sessions record, clear
 * the demo email and open create-profile. A second register with the same username must show the
 * taken alert. Other tests cover an error status from the server, each local form check, the terms
 * button and the two static validators.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Register, its form checks and the terms page. */
public class RegisterTest extends AppTestSupport {

    /**
     * setup runs the activity up to resumed before the fields are filled.
     */
    private RegisterActivity form(String username, String email, String password, String confirm) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, username, email, password, confirm);
        return activity;
    }

    private static void fill(RegisterActivity activity, String username, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.txt_username_id)).setText(username);
        ((EditText) activity.findViewById(R.id.txt_email_id)).setText(email);
        ((EditText) activity.findViewById(R.id.txt_password_id)).setText(password);
        ((EditText) activity.findViewById(R.id.txt_confirm_password_id)).setText(confirm);
        // fill presses register itself, so one activity can be checked repeatedly, as the
        // form-check test does.
        activity.findViewById(R.id.btn_register_id).performClick();
    }

    @Test
    public void registeringSavesTheSessionAndOpensCreateProfileAndATakenUsernameIsRefused() throws Exception {
        String username = unique("new");
        // Set beforehand so the test can show that registering clears it to "".
        app().setDemoEmail(ApiConfig.defaultEmail);

        form(username, username + "@mail.example", "secret1", "secret1");

        waitForStart(CreateProfileActivity.class);
        String userId = null;
        // Finds the session whose token matches the one the app saved and takes its userId, so the
        // app's current user id is compared with the server's own record.
        JSONArray sessions = StubServer.state().getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("token").equals(app().getToken())) {
                userId = sessions.getJSONObject(i).getString("userId");
            }
        }
        assertEquals(userId, app().getCurrentUserId());
        assertEquals("", app().getDemoEmail());

        // Same username with a new email, so only the username can cause the refusal.
        form(username, unique("other") + "@mail.example", "secret1", "secret1");

        waitForDialog(R.id.txt_alert_body_id, "Username is already taken");
    }

    @Test
    public void anErrorStatusFromTheServerShowsTheConnectionAlert() {
        String registerUrl = ApiConfig.registerUrl;
        // An unknown path on the same server answers with an error status instead of failing to
        // connect, so this reaches the status branch; the URL is restored in finally.
        ApiConfig.registerUrl = StubServer.URL + "/api/nowhere";
        try {
            String username = unique("lost");
            form(username, username + "@mail.example", "secret1", "secret1");

            waitForDialog(R.id.txt_alert_body_id, text(R.string.server_connection_error));
        } finally {
            ApiConfig.registerUrl = registerUrl;
        }
    }

    @Test
    public void eachFormCheckShowsItsAlertAndSendsNothing() throws Exception {
        String username = unique("checked");
        // Checks run in order: empty fields, then whitespace in the username, then mismatched
        // passwords, then a bad email. Each fill fixes only the previous fault.
        RegisterActivity activity = form("", "", "", "");
        waitForDialog(R.id.txt_alert_body_id, text(R.string.alert_complete_fields));
        fill(activity, "two words", "a@mail.example", "secret1", "secret1");
        waitForDialog(R.id.txt_alert_body_id, text(R.string.username_cannot_contain_white_space));
        fill(activity, username, "a@mail.example", "secret1", "secret2");
        waitForDialog(R.id.txt_alert_body_id, text(R.string.password_dont_much));
        fill(activity, username, "not-an-email", "secret1", "secret1");
        waitForDialog(R.id.txt_alert_body_id, text(R.string.email_not_valid));

        // None of the four attempts may reach the server, so the unique username must be absent
        // from its users.
        assertFalse(StubServer.state().getJSONArray("users").toString().contains(username));
    }

    @Test
    public void termsButtonOpensThePrivacyPage() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        activity.findViewById(R.id.btn_tos_id).performClick();

        // The terms button opens the privacy policy URL with ACTION_VIEW rather than an app
        // screen.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ApiConfig.privacyPolicyUrl, intent.getDataString());
    }

    @Test
    public void usernameWhitespaceAndEmailRules() {
        assertFalse(RegisterActivity.containsWhitespace("ann_1"));
        assertTrue(RegisterActivity.containsWhitespace("ann 1"));
        assertTrue(RegisterActivity.containsWhitespace("ann\t1"));
        // null counts as having no whitespace, while isValidEmail rejects both null and "".
        assertFalse(RegisterActivity.containsWhitespace(null));

        assertTrue(RegisterActivity.isValidEmail("ann.doe+x@mail.example"));
        // The domain needs a dot: "ann@mail" fails while "mail.example" passes, and a plus sign in
        // the local part is allowed.
        assertFalse(RegisterActivity.isValidEmail("ann@mail"));
        assertFalse(RegisterActivity.isValidEmail("ann mail.example"));
        assertFalse(RegisterActivity.isValidEmail(""));
        assertFalse(RegisterActivity.isValidEmail(null));
    }
}
