/*
 * Robolectric tests that drive UserProfileActivity against the stub server. Each test creates
 * members with the AppTestSupport helpers, fetches a profile from the server's list endpoint the
 * way the main list does, puts it in the PROFILE extra and checks the views, the started intents
 * and the server state afterwards. Photos are real PNGs uploaded through the app's image-host
 * client, each with its own width so awaitPhoto can tell when that bitmap has loaded. Server-side
 * effects are polled with waitFor rather than read once.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudinary.utils.ObjectUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** View a profile, report it, see its photo full-screen. */
public class UserProfileTest extends AppTestSupport {

    /** Uploads a PNG of the given size to the image host the way the app does; returns its URL. */
    static String uploadPhoto(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new BufferedImage is all black; only its width is checked later, by awaitPhoto.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // upload returns a Map, and its "url" entry is the hosted image's address.
        return Global.createCloudinary().uploader().upload(png.toByteArray(), ObjectUtils.emptyMap()).get("url").toString();
    }

    /** The cell's profile as MainPageActivity.fetchUsers builds it from the list. */
    static UserProfile listed(Member member) throws Exception {
        // Searches by the member's own username, sent with their token, and takes the first hit,
        // so this relies on the search putting that member's profile first.
        JSONArray found = new JSONArray(StubServer.call("POST", "/api/v1/profile_new_users/0/50", member.token,
                "search", member.username));
        JSONObject p = found.getJSONObject(0);
        return new UserProfile(p.getString("ownerId"), p.getString("_id"), p.getString("username"), p.getString("age"),
                p.getString("country"), p.getString("gender"), p.getString("bio"), p.getString("imageUrl"),
                p.getString("firstname"), p.getString("lastname"), p.getString("viewCount"), p.getString("addedCount"),
                p.getString("usernameVerified"), p.getString("isFeatured"));
    }

    static UserProfileActivity open(UserProfile profile, boolean me) {
        // The profile itself is the extra, so the activity sees the same fields that listed read
        // from the server.
        Intent intent = new Intent(app(), UserProfileActivity.class).putExtra("PROFILE", profile);
        // ME is only ever added as true; for someone else's profile it is absent, not false.
        if (me) {
            intent.putExtra("ME", true);
        }
        // setup() runs create, start, postCreate, resume and visible, so the views are filled in
        // when this returns.
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    static JSONObject serverProfile(Member member) throws Exception {
        // Reads the whole server state each time; a missing profile fails the test with an
        // AssertionError.
        JSONArray profiles = StubServer.state().getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.getJSONObject(i).getString("_id").equals(member.profileId)) {
                return profiles.getJSONObject(i);
            }
        }
        throw new AssertionError("no profile " + member.profileId);
    }

    static void awaitPhoto(ImageView view, int width) {
        waitFor("the photo", () -> {
            // Each try advances the paused main looper by 100 ms so posted image callbacks can
            // run; matching the width, not just any bitmap, proves the uploaded photo arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void memberSeesTheProfileRecordsTheViewAndAddsOnSnapchat() throws Exception {
        Member viewer = newMember("Bob", "Male", "30", "Peru");
        Member shown = newMember("ann", "Female", "20", "France");
        // The photo is set with the shown member's own token before the viewer signs in; its width
        // of 13 is what awaitPhoto waits for.
        StubServer.call("PUT", "/api/profile", shown.token, "imageUrl_temp", uploadPhoto(13, 7));
        signIn(viewer);

        UserProfileActivity activity = open(listed(shown), false);

        assertEquals("Ann Doe", activity.nameView.getText().toString());
        assertEquals("Hello", activity.bioView.getText().toString());
        // Age followed by the female sign for a Female profile.
        assertEquals("20\u2640", activity.ageView.getText().toString());
        assertEquals("France", activity.countryView.getText().toString());
        assertEquals(View.VISIBLE, activity.flagImage.getVisibility());
        assertEquals("0", activity.viewsView.getText().toString());
        assertEquals("0", activity.addedView.getText().toString());
        awaitPhoto(activity.profileImage, 13);
        // Polled because the view count reaches the server only after the activity is shown.
        waitFor("the view recorded", () -> call(() -> serverProfile(shown).getInt("viewCount") == 1));

        assertEquals(text(R.string.add_on_snapchat), activity.addButton.getText().toString());
        // One click must copy the username to the clipboard, start an ACTION_VIEW intent on the
        // add URL and raise addedCount to 1, all checked below.
        activity.addButton.performClick();

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown.username, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent snapchat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, snapchat.getAction());
        assertEquals("https://snapchat.com/add/" + shown.username, snapchat.getDataString());
        waitFor("the add recorded", () -> call(() -> serverProfile(shown).getInt("addedCount") == 1));
    }

    @Test
    public void guestIsSentHomeAndOwnProfileOffersEdit() throws Exception {
        Member member = newMember("Cy", "Male", "40", "Peru");
        // With the demo email set and nobody signed in, the button asks to log in and leads to
        // HomeActivity.
        app().setDemoEmail(ApiConfig.defaultEmail);
        UserProfileActivity guest = open(listed(member), false);
        assertEquals(text(R.string.login_see_username), guest.addButton.getText().toString());
        guest.addButton.performClick();
        waitForStart(HomeActivity.class);

        signIn(member);
        // Passing true for ME turns the button into edit, hides reporting and makes a click open
        // SettingsActivity.
        UserProfileActivity own = open(listed(member), true);
        assertEquals(text(R.string.edit_my_profile), own.addButton.getText().toString());
        assertEquals(View.GONE, own.reportButton.getVisibility());
        own.addButton.performClick();
        waitForStart(SettingsActivity.class);
    }

    @Test
    public void reportingTheImageShowsReportedAndTheServerHoldsIt() throws Exception {
        Member reporter = newMember("Dee", "Female", "22", "Peru");
        Member shown = newMember("Eve", "Female", "23", "Peru");
        signIn(reporter);
        UserProfileActivity activity = open(listed(shown), false);

        activity.reportButton.performClick();
        // The click opens the report dialog; its title is the report label, a space and the
        // username.
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.report) + " " + shown.username,
                ((TextView) report.findViewById(R.id.txt_report_title)).getText().toString());
        report.findViewById(R.id.btn_report_image).performClick();

        // The state is read only after the confirmation alert, and the newest report is taken,
        // because reports from earlier tests stay on the shared server.
        waitForDialog(R.id.txt_alert_body_id, text(R.string.reported_body));
        JSONArray reports = StubServer.state().getJSONArray("reports");
        JSONObject last = reports.getJSONObject(reports.length() - 1);
        // Joining the three fields into one string shows all of them in a single failure message.
        assertEquals(shown.profileId + " " + reporter.id + " image",
                last.getString("profileId") + " " + last.getString("reporterId") + " " + last.getString("reason"));
    }

    @Test
    public void tappingThePhotoShowsItFullScreenFromTheImageHost() throws Exception {
        Member shown = newMember("Fay", "Female", "24", "Peru");
        StubServer.call("PUT", "/api/profile", shown.token, "imageUrl_temp", uploadPhoto(11, 17));
        signIn(shown);
        // The profile is opened as the member's own, and a tap on the photo must start
        // ImageViewerActivity.
        open(listed(shown), true).profileImage.performClick();

        // Robolectric only records the started intent, so the test builds the viewer from it by
        // hand.
        Intent intent = waitForStart(ImageViewerActivity.class);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();

        // Width 11 is the photo uploaded above.
        awaitPhoto(viewer.imageView, 11);
    }

    /**
     * Like a boolean supplier that may throw, so checks can call server helpers that declare
     * checked exceptions.
     */
    interface Check {
        boolean get() throws Exception;
    }

    /**
     * Rethrows any failure as an AssertionError, so a lambda given to waitFor can use helpers that
     * throw checked exceptions.
     */
    static boolean call(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
