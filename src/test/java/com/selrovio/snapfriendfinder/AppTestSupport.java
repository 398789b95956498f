/*
 * Base class for the Robolectric tests. startServer brings up StubServer once per class, and
 * resetGlobal clears Global's static session state before every test. The static helpers create
 * members through the server API, sign them in, and poll the main looper while the app's
 * background threads finish. waitFor is the core loop of idle, check and sleep, and runFor,
 * waitForStart and waitForDialog are all built on it.
 */
package com.selrovio.snapfriendfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.github.nkzawa.socketio.client.Socket;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the stub server, a fresh Global for each test, members made through the
 * server's API, and waiting for the app's HTTP callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** A registered user with a profile. */
    static class Member {
        /**
         * token and id come from the register reply. profileId is the _id returned by the profile
         * GET.
         */
        String username, email, token, id, profileId;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Global keeps its state in static fields, which outlive Robolectric's application per test. */
    @Before
    public void resetGlobal() throws Exception {
        // The previous test's socket has its listeners removed and is disconnected before the
        // field is cleared, so its events cannot reach the next test.
        Socket socket = (Socket) globalField("socket").get(null);
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        // The fields are private, so they are set by reflection. A renamed field fails here with
        // NoSuchFieldException.
        globalField("socket").set(null, null);
        globalField("socketReady").set(null, false);
        globalField("onlineAnnounced").set(null, false);
        globalField("currentProfile").set(null, null);
        Global.pendingImageStream = null;
        AppnextAPI.reset();
    }

    private static Field globalField(String name) throws NoSuchFieldException {
        Field field = Global.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Global app() {
        // The cast holds only because the application object is the app's Global class.
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while the app's background threads work, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // 500 rounds of 20 ms give about 10 s of real time before the AssertionError. The
        // condition is read after idle, so callbacks that background threads posted to the main
        // looper have already run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper for the given real time, while the app's background threads work. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Uses waitFor as a clock: the condition turns true only after the real time has passed.
        // For example, runFor(500) keeps idling the looper for about half a second, and anything
        // above about 10000 ms times out instead.
        waitFor(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start the given activity and returns its intent; others are skipped. */
    static Intent waitForStart(Class<?> activity) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(activity.getSimpleName() + " to start", () -> {
            Intent intent;
            // Drains the started-activity queue on every round. Intents for other activities are
            // consumed here, so a later waitForStart cannot find them.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found.set(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a dialog whose view with the given id shows the text, and returns it. */
    static Dialog waitForDialog(int textId, String text) {
        waitFor("a dialog saying " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, so a matching dialog hidden behind a newer one
            // does not count.
            return dialog != null && dialog.isShowing() && dialog.findViewById(textId) != null
                    && ((TextView) dialog.findViewById(textId)).getText().toString().equals(text);
        });
        // Reads the latest dialog again, which is the matched one unless another dialog was shown
        // in between.
        return ShadowDialog.getLatestDialog();
    }

    /** Whether a progress dialog is still showing over the screen. */
    static boolean progressShowing() {
        // A progress dialog is recognised by its img_progress_dialog_id view. Any showing dialog
        // that contains that view counts.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.img_progress_dialog_id) != null);
    }

    static String text(int stringId) {
        return app().getString(stringId);
    }

    static String unique(String prefix) {
        // Appends nanoTime in base 36, so names stay distinct across tests that share one server.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** Registers a user and makes the profile through the server's API, as the app does. */
    static Member newMember(String firstname, String gender, String age, String country) throws Exception {
        Member member = new Member();
        member.username = unique("user");
        member.email = member.username + "@mail.example";
        // register is called without a token. The token in its reply authorises the profile calls
        // that follow.
        JSONObject registered = new JSONObject(StubServer.call("POST", "/api/register", null,
                "username", member.username, "email", member.email, "password", "secret1"));
        member.token = registered.getString("token");
        member.id = registered.getString("id");
        // Sends the same profile fields the app's form sends. The coordinates are fixed, so every
        // member made here sits at the same place.
        StubServer.call("POST", "/api/profile", member.token, "firstname", firstname, "lastname", "Doe",
                "country", country, "bio", "Hello", "imageUrl_temp", "", "age", age, "gender", gender,
                "phone", "555", "longitude", "38.0", "latitude", "-97.0");
        // The profile's _id is read back with a second call, because the reply of the create call
        // is not parsed.
        member.profileId = new JSONObject(StubServer.call("GET", "/api/profile", member.token)).getString("_id");
        return member;
    }

    /** The session the app saves after a log-in. */
    static void signIn(Member member) {
        // Writes the TOKEN and USER_ID files, so activities built afterwards find a signed-in
        // session.
        app().writeFile("TOKEN", member.token);
        app().writeFile("USER_ID", member.id);
        app().setDemoEmail("");
    }

    static JSONObject profileOf(Member member) throws Exception {
        return new JSONObject(StubServer.call("GET", "/api/profile", member.token));
    }
}
