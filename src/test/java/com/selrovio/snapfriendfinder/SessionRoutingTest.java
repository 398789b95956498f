/*
 * Checks how login and the launcher route on the success, isVerified, hasProfile and isBlocked
 * flags of a JSON reply. A local HttpServer, started before each test, answers every path with the
 * current reply string and counts requests. Each test points loginUrl or verificationStatusUrl at
 * that server; restore puts both URLs back and stops the server after each test. Each case sets
 * the reply and drives the screen, then opened waits for the expected screen, or, when none is
 * expected, for the request plus a pause. The case then checks the started activity, the saved
 * token or whether the launcher finished.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Routing on the session flags of the login and session-status replies. */
public class SessionRoutingTest extends AppTestSupport {

    /**
     * Read when the test instance is built, before any test changes the static URLs, so restore
     * can put them back.
     */
    private final String loginUrl = ApiConfig.loginUrl;
    private final String statusUrl = ApiConfig.verificationStatusUrl;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * volatile because the server thread reads it while the test thread sets it for each case.
     */
    private volatile String reply;
    private HttpServer server;
    private String url;

    @Before
    public void startReplyServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the reply is written and the exchange closed, so a rise in the
            // count means the app has been sent its reply.
            requests.incrementAndGet();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void restore() {
        ApiConfig.loginUrl = loginUrl;
        ApiConfig.verificationStatusUrl = statusUrl;
        server.stop(0);
    }

    /** A reply with the given flags (null leaves one out); token "T-<case>". */
    private static String flags(String name, String success, String verified, String hasProfile, String blocked) {
        // For example, flags("x", "true", null, "false", null) gives token "T-x", id "U-x", msg
        // "M-x", the serverDate, then "success":"true" and "hasProfile":"false". The flags are
        // JSON strings, not booleans.
        StringBuilder json = new StringBuilder("{\"token\":\"T-" + name + "\",\"id\":\"U-" + name + "\",\"msg\":\"M-" + name
                + "\",\"serverDate\":\"2024-01-01\"");
        String[] keys = {"success", "isVerified", "hasProfile", "isBlocked"};
        String[] values = {success, verified, hasProfile, blocked};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                json.append(",\"").append(keys[i]).append("\":\"").append(values[i]).append('"');
            }
        }
        return json.append('}').toString();
    }

    /** The screen opened: waits for it, or when none is expected for the reply and a moment more. */
    private Intent opened(String screen, int requestsBefore) {
        if (screen != null) {
            return waitForStart(classOf(screen));
        }
        // With no screen expected there is nothing to wait on, so this waits for the case's
        // request to be served, then 400 ms more for the app to act on the reply, and returns
        // whatever was started (null when routing is right).
        waitFor("the request", () -> requests.get() > requestsBefore);
        long end = System.currentTimeMillis() + 400;
        waitFor("the reply to be handled", () -> System.currentTimeMillis() > end);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Class<?> classOf(String screen) {
        try {
            // Screen names are simple class names in MainActivity's package; an unknown name fails
            // the test.
            return Class.forName(MainActivity.class.getPackage().getName() + "." + screen);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String name(Intent intent) {
        // Strips everything up to the last dot, so
        // "com.selrovio.snapfriendfinder.MainPageActivity" gives "MainPageActivity"; null stays
        // null.
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void logInRoutesOnTheReplysFlags() {
        ApiConfig.loginUrl = url;
        // case, success, isVerified, hasProfile, isBlocked, screen opened, session saved, alert
        String[][] cases = {
                {"blocked", "true", "false", "true", "true", null, "T-blocked", null},
                {"unverified", "true", "false", "true", "false", null, "T-unverified", null},
                {"noprofile", "true", "true", "false", "false", "CreateProfileActivity", "T-noprofile", null},
                {"flagmissing", "true", "true", "true", null, null, "", "M-flagmissing"},
        };
        for (String[] c : cases) {
            // Clearing the saved token before each case lets the session column show whether this
            // reply saved one.
            app().writeFile("TOKEN", "");
            reply = flags(c[0], c[1], c[2], c[3], c[4]);
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.txt_login_email_id)).setText("a@mail.example");
            ((EditText) activity.findViewById(R.id.txt_password_id)).setText("secret1");
            int before = requests.get();
            activity.findViewById(R.id.btn_login_id).performClick();

            // The case name is the assertion message, so a failure names its row. Blocked and
            // unverified replies save the token but open no screen, a missing profile opens
            // create-profile, and a reply without isBlocked saves nothing and shows its msg.
            assertEquals(c[0], c[5], name(opened(c[5], before)));
            assertEquals(c[0], c[6], app().getToken());
            if (c[7] != null) {
                waitForDialog(R.id.txt_alert_body_id, c[7]);
            }
        }
    }

    @Test
    public void launchRoutesOnTheSessionStatusFlags() {
        ApiConfig.verificationStatusUrl = url;
        // case, success, isVerified, hasProfile, isBlocked, screen opened, launcher finished
        String[][] cases = {
                {"expired", "false", "true", "true", "false", "HomeActivity", "true"},
                {"blocked", "true", "false", "true", "true", null, "false"},
                {"unverified", "true", "false", "true", "false", null, "true"},
                {"noprofile", "true", "true", "false", "false", "CreateProfileActivity", "true"},
                {"flagmissing", "true", "true", "true", null, "MainPageActivity", "true"},
        };
        for (String[] c : cases) {
            // Each launch starts with a saved token and an empty demo email, so the final check
            // sees only what the last case set.
            app().writeFile("TOKEN", "saved");
            app().setDemoEmail("");
            reply = flags(c[0], c[1], c[2], c[3], c[4]);
            int before = requests.get();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            // An expired session goes home; blocked opens nothing and leaves the launcher running;
            // unverified finishes without opening a screen; a reply without isBlocked goes to the
            // main page.
            assertEquals(c[0], c[5], name(opened(c[5], before)));
            if (c[6].equals("true")) {
                waitFor(c[0] + ": the launcher to finish", activity::isFinishing);
            } else {
                assertFalse(c[0], activity.isFinishing());
            }
        }
        // Every case resets the demo email first, and the case missing isBlocked runs last, so it
        // is the one that set the default account.
        assertEquals("the default account after a reply missing a flag", ApiConfig.defaultEmail, app().getDemoEmail());
    }
}
