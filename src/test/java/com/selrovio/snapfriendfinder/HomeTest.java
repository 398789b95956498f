/*
 * Builds HomeActivity and checks that its two buttons start LoginActivity and RegisterActivity,
 * reading each start in order from the application's started-activity queue.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home leads to log in and register. */
public class HomeTest extends AppTestSupport {

    @Test
    public void homeLeadsToLogInAndRegister() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.btn_home_login_id).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Each click queues one intent, so the next one read belongs to this click.
        home.findViewById(R.id.btn_home_register_id).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
