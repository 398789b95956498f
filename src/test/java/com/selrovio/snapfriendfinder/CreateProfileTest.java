/*
 * Drives CreateProfileActivity against StubServer. registered makes a fresh signed-in account with
 * no profile, fill types the form and picks a gender from its dialog, and serverProfileOf finds
 * the saved profile in the server state by ownerId. The tests cover a gallery photo with the
 * IP-based country, a device location resolved through a shadowed Geocoder, a server refusal shown
 * in a dialog, and the under-13 refusal that sends nothing.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** Create the profile (photo, gender, country) and the under-13 rule. */
public class CreateProfileTest extends AppTestSupport {

    /** A user just registered through the app: a session, no profile yet. */
    private static Member registered() throws Exception {
        // Unlike newMember, this stops after register, so the server holds no profile for the
        // member yet.
        Member member = new Member();
        member.username = unique("fresh");
        JSONObject reply = new JSONObject(StubServer.call("POST", "/api/register", null,
                "username", member.username, "email", member.username + "@mail.example", "password", "secret1"));
        member.token = reply.getString("token");
        member.id = reply.getString("id");
        signIn(member);
        return member;
    }

    private static void fill(CreateProfileActivity activity, String age) {
        ((EditText) activity.findViewById(R.id.etFirstname)).setText("Mia");
        ((EditText) activity.findViewById(R.id.etLastname)).setText("Berg");
        ((EditText) activity.findViewById(R.id.etAge)).setText(age);
        ((EditText) activity.findViewById(R.id.etPhone)).setText("555");
        ((EditText) activity.findViewById(R.id.etBio)).setText("Hi there");
        // Gender is chosen from a list dialog, not typed. Item 1 is saved as Female, as the first
        // test asserts.
        activity.findViewById(R.id.etGender).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
    }

    private static JSONObject serverProfileOf(Member member) throws Exception {
        JSONArray profiles = StubServer.state().getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            // Profiles are matched on ownerId, the user id from register. A null result means the
            // server holds no profile for the member.
            if (profiles.getJSONObject(i).getString("ownerId").equals(member.id)) {
                return profiles.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void profileWithAGalleryPhotoAndTheIpCountryIsSavedAndOpensTheMainPage() throws Exception {
        Member member = registered();
        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        // Waits until the IP lookup has set a location on the activity's profile before anything
        // is saved.
        waitFor("the IP lookup", () -> activity.userProfile.getLocation() != null);

        // Saving the empty form must first show the complete-fields alert.
        activity.findViewById(R.id.btn_save_id).performClick();
        waitForDialog(R.id.txt_alert_body_id, text(R.string.alert_complete_fields));

        fill(activity, "24");
        activity.findViewById(R.id.img_profile_id).performClick();
        // Item 0 of the photo dialog starts an ACTION_PICK for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A real 8 by 8 PNG is served for the content URI, so ImagePicker takes its data-URI path
        // and decodes actual image bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the URI as data runs the activity's result handling the way a
        // gallery pick would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        activity.findViewById(R.id.btn_save_id).performClick();

        waitForStart(MainPageActivity.class);
        JSONObject profile = serverProfileOf(member);
        assertEquals("Female", profile.getString("gender"));
        // The saved country must equal the place the server reports for the IP lookup.
        assertEquals(StubServer.state().getJSONObject("place").getString("country"), profile.getString("country"));
        assertTrue(profile.getString("imageUrl"), profile.getString("imageUrl").startsWith("http://res.cloudinary.com/demostudio/image/upload/"));
        // The regex strips everything up to the last slash and a trailing .jpg, leaving the
        // public_id. That id must appear among the server's recorded uploads, so the saved URL
        // names a real upload.
        assertTrue(StubServer.state().getJSONArray("uploads").toString().contains(
                "\"public_id\":\"" + profile.getString("imageUrl").replaceAll(".*/|\\.jpg$", "") + "\""));
    }

    /** The device's geocoder, answering one country for any place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName("Iceland");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void countryComesFromTheDevicesLocationWhenItHasOne() throws Exception {
        Member member = registered();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(64.1);
        here.setLongitude(-21.9);
        // A last known GPS fix makes the activity take the country from the device location
        // instead of the IP lookup.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();

        fill(activity, "31");
        activity.findViewById(R.id.btn_save_id).performClick();

        waitForStart(MainPageActivity.class);
        assertEquals("Iceland", serverProfileOf(member).getString("country"));
    }

    @Test
    public void aProfileTheServerRefusesShowsItsMessageWithNoProgressLeftOpen() throws Exception {
        // This member already has a profile, so the server refuses the create.
        signIn(newMember("Ola", "Female", "30", "Chad"));
        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();

        fill(activity, "30");
        activity.findViewById(R.id.btn_save_id).performClick();

        waitForDialog(R.id.txt_alert_body_id, "Profile already exists");
        // The progress dialog must also be dismissed on the error path.
        assertFalse(progressShowing());
    }

    @Test
    public void under13IsRefusedAndNothingIsSent() throws Exception {
        Member member = registered();
        CreateProfileActivity activity = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();

        fill(activity, "12");
        activity.findViewById(R.id.btn_save_id).performClick();

        waitForDialog(R.id.txt_alert_body_id, text(R.string.you_are_under_13));
        // Waits half a second so that any late request would already have reached the server
        // before the check that none did.
        runFor(500);
        assertNull(serverProfileOf(member));
        // No activity was started, so the user stays on the form.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
