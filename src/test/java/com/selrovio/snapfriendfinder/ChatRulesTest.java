/*
 * Checks how the two list adapters render, with no server involved. utc builds ISO-8601
 * timestamps, and bind attaches an adapter to a RecyclerView laid out at 1080 by 4000 px so that
 * every test row is bound. text reads one TextView from a bound row. One test covers
 * ChatUserAdapter's time-ago labels, and the other covers ChatAdapter's local date line and which
 * side a message sits on.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** The conversation list's time-ago labels and the chat's date line. */
public class ChatRulesTest extends AppTestSupport {

    private static String utc(long millis) {
        // Formats in UTC with a literal trailing Z, the same shape as the createdAt strings in the
        // chat test.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static RecyclerView bind(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(adapter);
        // Measuring and laying out by hand is what makes the RecyclerView create view holders.
        // Without it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void conversationTimesAreLabelledInSecondsMinutesHoursOrDays() {
        long now = System.currentTimeMillis();
        // Ages of 30 s, 5 min, 3 h and 2 days, one for each unit the label can show.
        long[] ago = {30_000, 5 * 60_000, 3 * 3_600_000, 2 * 86_400_000};
        List<Object> rows = new ArrayList<>();
        for (long age : ago) {
            rows.add(new ChatMessage("hi", "a", "b", "A", "", "B", "", utc(now - age), 1));
        }

        RecyclerView list = bind(new ChatUserAdapter(app(), rows));

        // Time passes between building the rows and binding them, so the seconds label may read
        // 30s or 31s, hence the pattern.
        assertTrue(text(list, 0, R.id.txt_time).getText().toString().matches("3[01]s"));
        assertEquals("5m", text(list, 1, R.id.txt_time).getText().toString());
        assertEquals("3h", text(list, 2, R.id.txt_time).getText().toString());
        assertEquals("2d", text(list, 3, R.id.txt_time).getText().toString());
    }

    @Test
    public void chatDateLineIsInTheDeviceZoneWithOwnMessagesOnTheHomeSide() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30 with no daylight saving, so the expected times are fixed. 05:06 UTC
        // shows as 10:36 the same day, and 20:45 UTC as 02:15 the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // USER_ID decides which messages are one's own. The first row's fromUserId is me, so
            // it is an own message.
            app().writeFile("USER_ID", "me");
            List<Object> rows = new ArrayList<>(Arrays.asList(
                    new ChatMessage("mine", "", false, "me", "you", "", "", "", "", "2020-03-04T05:06:07.890Z"),
                    new ChatMessage("yours", "", false, "you", "me", "", "", "", "", "2020-03-04T20:45:00.000Z")));

            RecyclerView list = bind(new ChatAdapter(app(), rows));

            // The date line is day-month-two-digit-year with 24-hour time. Own messages fill
            // txt_chat_home and are right-aligned, while the peer's fill txt_chat_away and are
            // left-aligned.
            assertEquals("04-03-20 10:36", text(list, 0, R.id.txt_date_and_time).getText().toString());
            assertEquals("mine", text(list, 0, R.id.txt_chat_home).getText().toString());
            assertEquals(View.GONE, text(list, 0, R.id.txt_chat_away).getVisibility());
            assertEquals(Gravity.RIGHT, text(list, 0, R.id.txt_date_and_time).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals("05-03-20 02:15", text(list, 1, R.id.txt_date_and_time).getText().toString());
            assertEquals("yours", text(list, 1, R.id.txt_chat_away).getText().toString());
            assertEquals(View.GONE, text(list, 1, R.id.txt_chat_home).getVisibility());
            assertEquals(Gravity.LEFT, text(list, 1, R.id.txt_date_and_time).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            // Otherwise later tests would format in Kolkata time.
            TimeZone.setDefault(zone);
        }
    }
}
