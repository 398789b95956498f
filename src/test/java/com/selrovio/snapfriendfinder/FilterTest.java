/*
 * Exercises the main page's filter dialog, its two-digit age keypad and search, all against people
 * created on the stub server. Dialogs are found with ShadowDialog.getLatestDialog, so each step
 * opens a dialog just before reading it. The grid's contents are read through MainPageTest.names
 * and awaited with waitFor, because the lists arrive asynchronously. A unique country keeps the
 * filter test's people apart from those other tests created.
 */
package com.selrovio.snapfriendfinder;

import static com.selrovio.snapfriendfinder.MainPageTest.names;
import static com.selrovio.snapfriendfinder.MainPageTest.openMainPage;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Filter, the two-digit age rule, and search. */
public class FilterTest extends AppTestSupport {

    /**
     * Taps the filter button and returns the dialog that tap showed, the most recently created
     * one.
     */
    private static Dialog openFilter(MainPageActivity page) {
        page.findViewById(R.id.btn_home_filter_id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachListKindGenderAgeAndCountryFilterTheListThenClearAndClose() throws Exception {
        // The three people share a unique country, so any list restricted to it can hold only
        // them; they are created in the order n1, n2, n3.
        String country = unique("Land"), n1 = unique("Una"), n2 = unique("Dos"), n3 = unique("Tres");
        Member me = newMember(unique("Seeker"), "Male", "40", "Peru");
        String token1 = new JSONObject(StubServer.call("POST", "/api/register", null, "username", unique("u"),
                "email", unique("e") + "@mail.example", "password", "secret1")).getString("token");
        StubServer.call("POST", "/api/profile", token1, "firstname", n1, "lastname", "Doe", "country", country,
                "bio", "No place", "age", "23", "gender", "Female");
        Member m2 = newMember(n2, "Male", "23", country);
        newMember(n3, "Female", "31", country);
        // The searcher views n1's profile and adds n2, and n2 gets 200 points and then calls
        // profile_f; the featured filter below expects n2 alone.
        StubServer.call("PUT", "/api/profile_viewed/" + new JSONObject(StubServer.call("GET", "/api/profile", token1)).getString("_id"), me.token);
        StubServer.call("PUT", "/api/profile_added/" + m2.profileId, me.token);
        StubServer.call("POST", "/api/user_point", m2.token, "point", "200");
        StubServer.call("GET", "/api/profile_f", m2.token);
        signIn(me);

        MainPageActivity page = openMainPage(new Intent(app(), MainPageActivity.class));
        // The country picker is built from page.countryList, so the unique country must be in that
        // list before the filter opens.
        waitFor("the countries and the list", () -> page.countryList.contains(country) && !names(page).isEmpty());
        Dialog filter = openFilter(page);
        filter.findViewById(R.id.txt_filter_country).performClick();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = 0;
        // Finds the picker row that holds the unique country; the loop relies on the row being
        // present, which the wait above ensured.
        while (!countries.getAdapter().getItem(at).equals(country)) {
            at++;
        }
        countries.performItemClick(null, at, at);
        assertEquals(text(R.string.country) + " | " + country, label(filter, R.id.txt_filter_country));

        int[] kinds = {R.id.txt_filter_near_me, R.id.txt_filter_most_added, R.id.txt_filter_most_viewed,
                R.id.txt_filter_verified, R.id.txt_filter_featured, R.id.txt_filter_old_users, R.id.txt_filter_new_users};
        // Expected order for each kind: most added puts n2 first and most viewed puts n1 first,
        // matching the single add and single view above; old users lists the three in creation
        // order and new users in reverse; verified lists nobody.
        List<List<String>> shown = asList(asList(n3, n2), asList(n2, n3, n1), asList(n1, n3, n2),
                asList(), asList(n2), asList(n1, n2, n3), asList(n3, n2, n1));
        for (int i = 0; i < kinds.length; i++) {
            List<String> expected = shown.get(i);
            filter.findViewById(kinds[i]).performClick();
            filter.findViewById(R.id.btn_filter_filter).performClick();
            waitFor("the list " + expected, () -> names(page).equals(expected));
            // The dialog is reopened for each kind, and the country chosen earlier stays in force,
            // since every expected list holds only its three people.
            filter = openFilter(page);
        }

        filter.findViewById(R.id.txt_filter_female).performClick();
        filter.findViewById(R.id.txt_filter_age).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // Keys 2 then 3 enter age 23; with Female that leaves only n1, because n2 is 23 but male
        // and n3 is female but 31.
        keypad.findViewById(R.id.btn_choose_age_2).performClick();
        keypad.findViewById(R.id.btn_choose_age_3).performClick();
        filter.findViewById(R.id.btn_filter_filter).performClick();
        waitFor("only the woman of 23", () -> names(page).equals(asList(n1)));

        openFilter(page).findViewById(R.id.btn_filter_clear).performClick();
        // Clearing drops the country, so everyone appears; n3, n2 and n1, the newest, lead the
        // list and other people follow.
        waitFor("everyone again", () -> names(page).size() > 3 && names(page).subList(0, 3).equals(asList(n3, n2, n1)));

        filter = openFilter(page);
        assertEquals(text(R.string.country), label(filter, R.id.txt_filter_country));
        filter.findViewById(R.id.btn_filter_close).performClick();
        assertFalse(filter.isShowing());
    }

    @Test
    public void theAgeKeypadTakesTwoDigitsAndXClearsTheAge() throws Exception {
        signIn(newMember(unique("Ager"), "Male", "40", "Peru"));
        MainPageActivity page = openMainPage(new Intent(app(), MainPageActivity.class));
        int[] keys = {R.id.btn_choose_age_0, R.id.btn_choose_age_1, R.id.btn_choose_age_2, R.id.btn_choose_age_3,
                R.id.btn_choose_age_4, R.id.btn_choose_age_5, R.id.btn_choose_age_6, R.id.btn_choose_age_7,
                R.id.btn_choose_age_8, R.id.btn_choose_age_9};
        String age = text(R.string.age_2);
        // For each i, key i leaves the keypad open and key (i + 1) % 10 closes it and writes both
        // digits; for i = 9 the keys are 9 then 0, giving 90.
        for (int i = 0; i < 10; i++) {
            Dialog filter = openFilter(page);
            filter.findViewById(R.id.txt_filter_age).performClick();
            Dialog keypad = ShadowDialog.getLatestDialog();
            keypad.findViewById(keys[i]).performClick();
            assertTrue(keypad.isShowing());
            keypad.findViewById(keys[(i + 1) % 10]).performClick();
            assertFalse(keypad.isShowing());
            assertEquals(age + " | " + i + (i + 1) % 10, label(filter, R.id.txt_filter_age));
            filter.findViewById(R.id.btn_filter_close).performClick();
        }
        Dialog filter = openFilter(page);
        // The last entry, 90, survives closing and reopening the filter.
        assertEquals(age + " | 90", label(filter, R.id.txt_filter_age));
        filter.findViewById(R.id.txt_filter_age).performClick();
        // The X key empties the age and leaves the bare label, which also stays after the filter
        // is reopened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_age_x).performClick();
        assertEquals(age, label(filter, R.id.txt_filter_age));
        filter.findViewById(R.id.btn_filter_close).performClick();
        assertEquals(age, label(openFilter(page), R.id.txt_filter_age));
    }

    @Test
    public void searchShowsTheMatchesAndClearSearchShowsEveryoneAgain() throws Exception {
        String tag = unique("Quest"), match = tag + "a", other = unique("Plain");
        signIn(newMember(unique("Finder"), "Male", "40", "Peru"));
        newMember(match, "Female", "20", "Peru");
        newMember(other, "Female", "20", "Peru");

        // Opening the main page with an ACTION_SEARCH intent runs the query at once; only match
        // contains the tag.
        MainPageActivity page = openMainPage(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, tag));
        waitFor("the match alone", () -> names(page).equals(asList(match)));
        View clear = page.findViewById(R.id.btn_clear_search);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing hides the button and reloads the list without the search, which then contains
        // both people.
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        waitFor("everyone again", () -> names(page).containsAll(asList(match, other)));
    }
}
