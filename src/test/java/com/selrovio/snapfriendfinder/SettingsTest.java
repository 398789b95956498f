/*
 * Checks the settings screen against StubServer and holds helpers that other tests share.
 * mainPageOf signs a member in and waits for their profile, open picks a drawer item and builds
 * the screen it started, and lastStarted drains started intents. givePhoto and uploaded set and
 * read the member's hosted photo. Tests cover saving profile fields with a new photo, a failed
 * upload keeping the old photo, network failures on each request, the invisible toggle, deleting a
 * profile, logging out and closing the socket, the next login after a logout, and the social links
 * and the verify-me alert. When a test points an ApiConfig URL or a system property at an
 * unreachable port, it restores it in finally.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Edit profile, invisible / show me, delete profile, log out, social links and verify me. */
public class SettingsTest extends AppTestSupport {

    /** The main page of a signed-in member, once it has loaded the member's profile. */
    static MainPageActivity mainPageOf(Member member) {
        // The wait ends once the app holds the member's profile, so callers can open drawer
        // screens that read it.
        signIn(member);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        waitFor("the member's profile", () -> app().getCurrentProfile() != null);
        return main;
    }

    /** Picks a drawer item and builds the screen it starts, from the intent it started. */
    static <T extends Activity> T open(Activity screen, int item, Class<T> cls) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets the item's work run, including anything posted with a short delay, before looking
        // for the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // waitForStart returns the started intent, so the built screen gets the same extras the
        // drawer put in.
        return Robolectric.buildActivity(cls, waitForStart(cls)).setup().get();
    }

    /** The activity started last (null if none); forgets the others. */
    static Intent lastStarted() {
        // Per this method's contract, the first poll is the latest start; the empty loop discards
        // the rest so later calls see only new starts.
        Intent last = shadowOf(app()).getNextStartedActivity();
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        return last;
    }

    static SettingsActivity settingsOf(Member member) {
        return open(mainPageOf(member), R.id.nav_settings, SettingsActivity.class);
    }

    /** Gives the member a photo on the image host; returns its public id. */
    static String givePhoto(Member member) throws Exception {
        // Uploads "old photo" through the image-host path of StubServer, then sends the returned
        // url as the profile's imageUrl_temp. The returned public_id is what uploaded later looks
        // for.
        JSONObject upload = new JSONObject(StubServer.call("POST", "/v1_1/" + AppSettings.cloudName + "/image/upload",
                null, "file", "old photo"));
        StubServer.call("PUT", "/api/profile", member.token, "imageUrl_temp", upload.getString("url"));
        return upload.getString("public_id");
    }

    static boolean uploaded(String publicId) {
        try {
            // Matching the quoted "public_id":"<id>" text means an id that is only a prefix of
            // another does not count. Any failure becomes an AssertionError, so callers need no
            // throws clause.
            return StubServer.state().getJSONArray("uploads").toString().contains("\"public_id\":\"" + publicId + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editProfileSavesTheFieldsAndReplacesThePhoto() throws Exception {
        Member member = newMember("Ann", "Female", "20", "France");
        String oldPhoto = givePhoto(member);
        SettingsActivity settings = settingsOf(member);
        EditText firstname = settings.findViewById(R.id.et_firstname_us);
        assertEquals("Ann", firstname.getText().toString());

        // A blank first name is refused with the complete-fields alert, which is dismissed so the
        // next save can show its own dialog.
        firstname.setText(" ");
        settings.findViewById(R.id.btn_save_us).performClick();
        waitForDialog(R.id.txt_alert_body_id, text(R.string.alert_complete_fields))
                .findViewById(R.id.btn_alert_ok_id).performClick();

        firstname.setText("Annie");
        ((EditText) settings.findViewById(R.id.et_lastname_us)).setText("Smith");
        ((EditText) settings.findViewById(R.id.et_phone_us)).setText("777");
        ((EditText) settings.findViewById(R.id.et_bio_us)).setText("New bio");
        pickPhoto(settings);
        settings.findViewById(R.id.btn_save_us).performClick();

        waitForDialog(R.id.txt_alert_title_id, "PROFILE UPDATED");
        JSONObject profile = profileOf(member);
        // Joined into one string so a single assertion covers all four saved fields.
        assertEquals("Annie Smith 777 New bio", profile.getString("firstname") + " " + profile.getString("lastname")
                + " " + profile.getString("phone") + " " + profile.getString("bio"));
        // getPublicId keeps only the file-name part. The new id differs from the old, the new one
        // is uploaded and the old one is gone, so saving a new photo removes the old one from the
        // host.
        String newPhoto = SettingsActivity.getPublicId(profile.getString("imageUrl"));
        assertNotEquals(oldPhoto, newPhoto);
        assertTrue(uploaded(newPhoto));
        assertFalse(uploaded(oldPhoto));
    }

    /** Change photo, from the gallery. */
    private static void pickPhoto(SettingsActivity settings) {
        settings.findViewById(R.id.btn_change_us).performClick();
        // Item 0 of the change-photo chooser must start ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40x40 JPEG is registered for the content URI so the activity can decode what it
        // reads; the pick result is then delivered as a gallery would return it.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(settings.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void aPhotoThatFailsToUploadLeavesTheOldPhotoInPlace() throws Exception {
        Member member = newMember("Hal", "Male", "33", "Oman");
        String oldPhoto = givePhoto(member);
        String oldUrl = profileOf(member).getString("imageUrl");
        SettingsActivity settings = settingsOf(member);
        pickPhoto(settings);
        String prefix = System.getProperty("cloudinary.upload.prefix");
        // Uploads go to a refused port, so the new photo fails. The save still reports PROFILE
        // UPDATED, and imageUrl and the old upload stay as they were.
        System.setProperty("cloudinary.upload.prefix", "http://127.0.0.1:1");
        try {
            settings.findViewById(R.id.btn_save_us).performClick();

            waitForDialog(R.id.txt_alert_title_id, "PROFILE UPDATED");
        } finally {
            System.setProperty("cloudinary.upload.prefix", prefix);
        }
        assertEquals(oldUrl, profileOf(member).getString("imageUrl"));
        assertTrue(uploaded(oldPhoto));
    }

    @Test
    public void requestsThatFailOnTheNetworkAreUndoneOrReportedAndLogOutStillEnds() throws Exception {
        Member member = newMember("Ivy", "Female", "26", "Laos");
        String photo = givePhoto(member);
        SettingsActivity settings = settingsOf(member);
        String[] urls = {ApiConfig.profileUrl, ApiConfig.profileHideUrl, ApiConfig.userUrl, ApiConfig.logoutUrl};
        // All four endpoints refuse connections at once, so each button below meets a network
        // failure.
        ApiConfig.profileUrl = ApiConfig.profileHideUrl = ApiConfig.userUrl = ApiConfig.logoutUrl = "http://127.0.0.1:1/api";
        try {
            settings.findViewById(R.id.btn_save_us).performClick();
            waitForDialog(R.id.txt_alert_body_id, text(R.string.server_connection_error))
                    .findViewById(R.id.btn_alert_ok_id).performClick();
            // The progress indicator must be gone once the error alert shows.
            assertFalse(progressShowing());

            Button invisible = settings.findViewById(R.id.btn_invisible_us);
            invisible.performClick();
            // The label changes at once on a click, as the toggle test shows, and must be set back
            // when the request fails.
            waitFor("the button undone", () -> invisible.getText().toString().equals(text(R.string.make_me_invisible)));

            settings.findViewById(R.id.btn_delete_profile_id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes_sure).performClick();
            waitForDialog(R.id.txt_alert_body_id, text(R.string.server_connection_error));
            // A failed delete keeps the session token and the hosted photo.
            assertEquals(member.token, app().getToken());
            assertTrue(uploaded(photo));

            settings.findViewById(R.id.btn_logout_us).performClick();
            // Logout still reaches the home screen and clears the token even though its request
            // failed.
            waitForStart(HomeActivity.class);
            waitFor("the session cleared", () -> app().getToken().equals(""));
        } finally {
            ApiConfig.profileUrl = urls[0];
            ApiConfig.profileHideUrl = urls[1];
            ApiConfig.userUrl = urls[2];
            ApiConfig.logoutUrl = urls[3];
        }
    }

    @Test
    public void invisibleAndShowMeToggleTheProfileOnTheServer() throws Exception {
        Member member = newMember("Ben", "Male", "30", "Spain");
        SettingsActivity settings = settingsOf(member);
        Button button = settings.findViewById(R.id.btn_invisible_us);
        assertEquals(text(R.string.make_me_invisible), button.getText().toString());

        button.performClick();
        assertEquals(text(R.string.show_me), button.getText().toString());
        // The label changes immediately; the saved profile and the server's isInvisible follow
        // once the request completes.
        waitFor("the profile hidden", () -> app().getCurrentProfile().getInvisible().equals("true"));
        assertTrue(profileOf(member).getBoolean("isInvisible"));

        button.performClick();
        assertEquals(text(R.string.make_me_invisible), button.getText().toString());
        waitFor("the profile shown", () -> app().getCurrentProfile().getInvisible().equals("false"));
        assertFalse(profileOf(member).getBoolean("isInvisible"));
    }

    @Test
    public void deleteProfileRemovesAccountAndPhotoAndGoesHome() throws Exception {
        Member member = newMember("Cid", "Male", "40", "Italy");
        String photo = givePhoto(member);
        SettingsActivity settings = settingsOf(member);

        settings.findViewById(R.id.btn_delete_profile_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes_sure).performClick();

        waitForStart(HomeActivity.class);
        assertEquals("", app().getToken());
        JSONObject state = StubServer.state();
        // The server state is searched as text, so any leftover trace of the member's ids fails
        // the test.
        assertFalse(state.getJSONArray("users").toString().contains(member.id));
        assertFalse(state.getJSONArray("profiles").toString().contains(member.profileId));
        assertFalse(uploaded(photo));
    }

    @Test
    public void logOutEndsTheSessionAndClosesTheSocket() throws Exception {
        Member member = newMember("Dee", "Female", "22", "Chile");
        SettingsActivity settings = settingsOf(member);
        // Waiting for online first means the later !online check shows the logout closed the
        // socket, rather than that it never opened.
        waitFor("the member online", () -> online(member));

        settings.findViewById(R.id.btn_logout_us).performClick();

        waitForStart(HomeActivity.class);
        waitFor("the session cleared", () -> app().getToken().equals("") && app().getCurrentProfile() == null);
        assertFalse(StubServer.state().getJSONArray("sessions").toString().contains(member.token));
        waitFor("the socket closed", () -> !online(member));
    }

    @Test
    public void theNextMemberToLogInAfterALogOutIsOnline() throws Exception {
        Member first = newMember("Fay", "Female", "23", "Cuba");
        Member next = newMember("Gus", "Male", "27", "Fiji");
        // The wait makes sure the first member's socket is closed before the next login, so
        // online(next) below comes from the new session.
        settingsOf(first).findViewById(R.id.btn_logout_us).performClick();
        waitFor("the socket closed", () -> app().getToken().equals("") && !online(first));

        // Home is built from the intent the logout started, then the login runs through the
        // screens the way a user would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, waitForStart(HomeActivity.class)).setup().get();
        home.findViewById(R.id.btn_home_login_id).performClick();
        waitForStart(LoginActivity.class);
        LoginTest.type(next.email, "secret1").findViewById(R.id.btn_login_id).performClick();
        Robolectric.buildActivity(MainPageActivity.class, waitForStart(MainPageActivity.class)).setup();

        waitFor("the next member online", () -> online(next));
    }

    private static boolean online(Member member) {
        try {
            // The same text search as in uploaded, over the server's online array.
            return StubServer.state().getJSONArray("online").toString().contains(member.id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void socialLinksOpenTheirPagesAndVerifyMeIsComingSoon() throws Exception {
        SettingsActivity settings = settingsOf(newMember("Eve", "Female", "25", "Peru"));
        // Drains the starts left by opening settings, so each lastStarted below returns only the
        // icon's start.
        lastStarted();

        settings.findViewById(R.id.img_icon_insta).performClick();
        assertEquals(ApiConfig.instagramUrl, lastStarted().getDataString());
        settings.findViewById(R.id.img_icon_face).performClick();
        assertEquals(ApiConfig.facebookUrl, lastStarted().getDataString());
        settings.findViewById(R.id.img_icon_twitter).performClick();
        assertEquals(ApiConfig.twitterUrl, lastStarted().getDataString());
        settings.findViewById(R.id.img_icon_snap).performClick();
        // The snap icon opens an add URL and also copies the handle to the clipboard.
        assertEquals("https://snapchat.com/add/app-team", lastStarted().getDataString());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("app-team", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        settings.findViewById(R.id.btn_verify_me_us).performClick();
        // Verify me only shows the coming-soon alert, with its title and body both taken from
        // string resources.
        Dialog alert = waitForDialog(R.id.txt_alert_title_id, text(R.string.coming_soon));
        assertEquals(text(R.string.coming_soon_info), ((TextView) alert.findViewById(R.id.txt_alert_body_id)).getText().toString());
    }
}
