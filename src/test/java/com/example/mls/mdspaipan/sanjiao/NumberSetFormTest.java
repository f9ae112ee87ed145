/*
 * Tests the NumberSetForm screen under Robolectric. Each test seeds or clears the "bzotherset"
 * preferences and sets a membership state through AccessChecker, then opens the activity. It then
 * edits day fields or clicks buttons and checks three things: the JSON stored under
 * "set_sanjiaonumber", the toasts shown, and whether the activity finished. The membership state
 * must be set before open() is called.
 */
package com.example.mls.mdspaipan.sanjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import app.shared.core.lib.net.AccessChecker;

import com.example.mls.mdspaipan.AppTest;
import com.example.mls.mdspaipan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The `app` context and clickDialog are inherited from AppTest.
 */
public class NumberSetFormTest extends AppTest {

    private SharedPreferences prefs() {
        // This is the same file and mode the form reads, so values committed here before open()
        // decide what the form shows.
        return app.getSharedPreferences("bzotherset", Context.MODE_PRIVATE);
    }

    private NumberSetForm open() {
        // setup() drives the activity through create, start and resume, so the stored values are
        // already loaded into the fields when this returns.
        return Robolectric.buildActivity(NumberSetForm.class).setup().get();
    }

    /**
     * Joins a day's three fields with commas; for day 12 with stored values it yields "7,8,9".
     */
    private static String row(NumberSetForm form, int day) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // 11 * (i + 1) gives the suffixes 11, 22 and 33, so day 12 reads numberset_day12_et11,
            // _et22 and _et33.
            String name = "numberset_day" + day + "_et" + (11 * (i + 1));
            int id = form.getResources().getIdentifier(name, "id", form.getPackageName());
            sb.append(i == 0 ? "" : ",").append(((EditText) form.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static void click(NumberSetForm form, int id) {
        form.findViewById(id).performClick();
        // Running the queued main-looper work makes the click's toast, dialog or finish() visible
        // to the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsStoredRowsElseDefaults() {
        // Each object carries its day in n and the three field values in n1..n3. Only day 12 is
        // stored, so every other day must show its default.
        prefs().edit().putString("set_sanjiaonumber", "[{\"n\":12,\"n1\":7,\"n2\":8,\"n3\":9}]").commit();
        NumberSetForm form = open();
        // The expected defaults are the tens digit, the units digit and the digit sum reduced to
        // one digit: 19 gives 1,9,1 because 10 reduces to 1, and 29 gives 2,9,2 because 11 reduces
        // to 2.
        assertEquals("1,1,2", row(form, 11));
        assertEquals("7,8,9", row(form, 12));
        assertEquals("1,9,1", row(form, 19));
        assertEquals("2,9,2", row(form, 29));
        assertEquals("3,0,3", row(form, 30));
    }

    @Test
    public void backClosesTheForm() {
        NumberSetForm form = open();
        click(form, R.id.numberset_view_title_back_iv);
        assertTrue(form.isFinishing());
    }

    @Test
    public void defaultEmptiesTheStoredValueAndBringsDefaultsBack() {
        prefs().edit().putString("set_sanjiaonumber", "[{\"n\":12,\"n1\":7,\"n2\":8,\"n3\":9}]").commit();
        NumberSetForm form = open();
        click(form, R.id.numberset_default_btn);
        // Default stores an empty string rather than removing the key, so this reads "" and not
        // null.
        assertEquals("", prefs().getString("set_sanjiaonumber", null));
        assertEquals("1,2,3", row(form, 12));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void saveAsMemberStoresChangedDaysAndReopenShowsThem() {
        // Member state 1 is what lets the save go through.
        AccessChecker.saveMemberState(app, 1);
        NumberSetForm form = open();
        form.day15Et22.setText("0");
        form.day30Et11.setText("12");
        click(form, R.id.numberset_update_btn);
        // Only the edited days are written, in day order, each with all three fields. Day 15's
        // default 1,5,6 becomes 1,0,6, and a two-digit value such as 12 is accepted.
        assertEquals("[{\"n\":15,\"n1\":1,\"n2\":0,\"n3\":6},{\"n\":30,\"n1\":12,\"n2\":0,\"n3\":3}]",
                prefs().getString("set_sanjiaonumber", null));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        NumberSetForm again = open();
        assertEquals("1,0,6", row(again, 15));
        assertEquals("12,0,3", row(again, 30));
    }

    @Test
    public void saveRefusesNonDigitsAndEmptyFieldsAndStoresNothing() {
        // State -1 is set here, yet input checking still reports errors before anything is stored.
        AccessChecker.saveMemberState(app, -1);
        NumberSetForm form = open();
        form.day13Et11.setText("a");
        form.day20Et33.setText("");
        form.day21Et11.setText("5");
        // 9999999999 is above the int maximum of 2147483647, and the expected toast treats it like
        // a non-digit entry.
        form.day22Et22.setText("9999999999");
        click(form, R.id.numberset_update_btn);
        // Each bad day gets its own toast, so checking goes on after the first failure. Day 21's
        // valid "5" is not saved on its own.
        assertTrue(ShadowToast.showedToast("13的分解，只能入数字，请重新输入"));
        assertTrue(ShadowToast.showedToast("20的分解，只能入数字，请重新输入"));
        assertTrue(ShadowToast.showedToast("22的分解，只能入数字，请重新输入"));
        // Null means the key was never written, unlike the "" that the default button leaves.
        assertNull(prefs().getString("set_sanjiaonumber", null));
        assertFalse(form.isFinishing());
    }

    @Test
    public void saveWithNothingChangedDoesNothing() {
        AccessChecker.setPremium(app);
        NumberSetForm form = open();
        click(form, R.id.numberset_update_btn);
        // With no field changed, even a premium user gets no write, no toast and no finish.
        assertNull(prefs().getString("set_sanjiaonumber", null));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(form.isFinishing());
    }

    @Test
    public void saveAsNonMemberIsRefusedAndOffersTheUpgradePage() {
        // No membership state is set before opening, so the save is refused.
        NumberSetForm form = open();
        form.day11Et11.setText("4");
        click(form, R.id.numberset_update_btn);
        assertNull(prefs().getString("set_sanjiaonumber", null));
        assertFalse(form.isFinishing());
        // The dialog's positive button is expected to start the upgrade page.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.example.mls.mdspaipan.member.UpdateHuiyuanNote",
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
