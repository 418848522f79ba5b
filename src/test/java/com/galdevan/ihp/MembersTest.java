/*
 * Exercises the member list adapter and the keyboard helpers under Robolectric, with no backend.
 * One test feeds three members to AllMembersAdapter, checks a bound row, filters by name, clicks a
 * filtered row and builds MessageMembersActivity from the intent that click started, then clears
 * the filter; the other shows and hides the soft keyboard for a field of AppWrapperActivity.
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevan.ihp.helper.UiUtils;
import com.galdevan.ihp.model.Chatmembers;
import com.galdevan.ihp.view.AllMembersAdapter;
import com.galdevan.ihp.view.AppWrapperActivity;
import com.galdevan.ihp.view.MessageMembersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * A missing id fails here with NullPointerException, and a view that is not a TextView fails
     * with ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFiltersAndOpensMembers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        AllMembersAdapter adapter = new AllMembersAdapter(activity, null);
        list.setAdapter(adapter);
        adapter.setDetails(new ArrayList<>(List.of(
                new Chatmembers("Anna", "Groomer", "today", "1 mi", "anna.png"),
                new Chatmembers("Olga", "Vet", "monday", "3 mi", "olga.png"),
                new Chatmembers("Dan", "Walker", "friday", "5 mi", "dan.png"))));
        View row = adapter.getView(1, null, list);
        assertEquals("Olga", text(row, R.id.txtName));
        assertEquals("Vet", text(row, R.id.txtOccupation));
        // Expected to prefix the stored day with a fixed label.
        assertEquals("Last Active: monday", text(row, R.id.txtLatest));
        assertEquals("3 mi", text(row, R.id.txtTime));

        // Expected to keep Anna and Dan and drop Olga, so the match ignores case and may sit
        // inside the name.
        adapter.filter("AN");
        assertEquals(2, adapter.getCount());
        assertEquals("Dan", text(adapter.getView(1, null, list), R.id.txtName));
        // The click goes to linearLayout6 inside a freshly built row, not to the row view itself.
        adapter.getView(1, null, list).findViewById(R.id.linearLayout6).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // 1 is Dan's place in the filtered list, while 1 in the full list is Olga; the member
        // screen built below must still show Dan.
        assertEquals(1, open.getIntExtra("pos", -1));
        Activity member = Robolectric.buildActivity(MessageMembersActivity.class, open).setup().get();
        assertEquals("Dan", ((TextView) member.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Walker", ((TextView) member.findViewById(R.id.txtOccupation)).getText().toString());

        adapter.filter("");
        assertEquals(3, adapter.getCount());

        // After new details, clearing the filter must show the one new member, not the three held
        // before.
        adapter.setDetails(new ArrayList<>(List.of(new Chatmembers("Anna", "Groomer", "today", "1 mi", "anna.png"))));
        adapter.filter("");
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void keyboardIsShownAndHiddenForTheFocusedField() {
        Activity activity = Robolectric.buildActivity(AppWrapperActivity.class).setup().get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText field = activity.findViewById(R.id.editURL);
        UiUtils.showInputMethod(field);
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Robolectric's Activity reports as focused only what the host says is
        shadowOf(activity).setCurrentFocus(field);
        UiUtils.hideInputMethod(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
