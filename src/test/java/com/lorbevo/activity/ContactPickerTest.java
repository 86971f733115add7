/*
 * Robolectric tests for the contact picker and the group picker, run against the in-process
 * backend. Static helpers seed the local contact table, open the picker and wait for its list, and
 * read rows by scrolling them into view. They also tick rows, tap Done and pass each result
 * through a Parcel, so assertions see what a caller would receive; the public ones are shared with
 * other tests. Group tests first register a verified user and post groups to the backend, while
 * refresh tests install fake device contacts and drive a real pull-down gesture.
 */
package com.lorbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.DeviceContacts;
import com.lorbevo.bean.Contact;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest extends BackendTestSupport {

    /** Contacts a user stored earlier (the local table the picker lists). */
    public static void storeContacts(String... nameNumber) {
        // Writes straight into the local table through the app's Sqllite helper, with an empty
        // last message for each contact.
        Sqllite db = new Sqllite(RuntimeEnvironment.getApplication());
        // Arguments are name, number pairs, so their count must be even; six arguments make three
        // contacts.
        for (int i = 0; i < nameNumber.length; i += 2) {
            Contact c = new Contact();
            c.setUserName(nameNumber[i]);
            c.setContactNo(nameNumber[i + 1]);
            c.setLastmsg("");
            db.insertUser(c);
        }
    }

    /** The view of a list row, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView holds view holders only for laid-out rows. Scrolling first keeps
        // findViewHolderForAdapterPosition from returning null for rows far down the list.
        list.scrollToPosition(position);
        // Idling runs the layout pass the scroll scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    static List<String> shownNumbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Draining the looper first lets a filter change that was just typed reach the adapter
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is read through row, so the list is scrolled one position at a time and the
            // result follows adapter order.
            out.add(((TextView) row(list, i).findViewById(R.id.user_mobileno_tv)).getText().toString());
        }
        return out;
    }

    /** The text's colour differs from the first plain colour behind it. */
    public static void assertReadable(TextView text) {
        // Climbs from the text's parent until a view has a plain colour background, then compares
        // colours; white text on a white row would fail.
        View behind = (View) text.getParent();
        while (!(behind.getBackground() instanceof ColorDrawable)) behind = (View) behind.getParent();
        assertNotEquals(((ColorDrawable) behind.getBackground()).getColor(), text.getCurrentTextColor());
    }

    /** Opens the picker on the stored contacts and waits for its list. */
    public static SelectContactListActivity openPicker(Intent intent) throws Exception {
        // setup drives create, start, resume and visible, so the picker begins loading the stored
        // contacts.
        SelectContactListActivity picker = Robolectric.buildActivity(SelectContactListActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        // The adapter is set only once the load finishes, so its presence marks the list as ready.
        waitUntil(() -> list.getAdapter() != null);
        return picker;
    }

    /** An activity result as the caller receives it: written to a parcel and read back. */
    public static Intent delivered(Intent result) {
        Parcel parcel = Parcel.obtain();
        // Marshalling and reading back means the extras must really survive as Parcelable or
        // Serializable values, as they must for a caller.
        result.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so reading must restart from zero.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    /** Ticks the rows showing these numbers, taps Done and returns the picker's result. */
    public static Intent pick(SelectContactListActivity picker, String... numbers) throws Exception {
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        for (String n : numbers) {
            // The index is looked up again for each number, since it depends on the filter in
            // force.
            int at = shownNumbers(list).indexOf(n);
            assertTrue(n + " is listed", at >= 0);
            row(list, at).findViewById(R.id.user_select_checkbox).performClick();
        }
        // Per the javadoc above, delete_btn acts as the Done button on this screen.
        picker.findViewById(R.id.delete_btn).performClick();
        // Waiting on isFinishing covers any work Done starts before the picker closes.
        waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return delivered(shadowOf(picker).getResultIntent());
    }

    /** Pulls the list down with a finger, as a user asks for a refresh. */
    static void swipeDown(View view) throws Exception {
        // Every event shares the down time t, and event times grow with the finger's position.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Twenty moves in 20 px steps from y=30 to y=410, after a down at y=10, make a 400 px
        // pull.
        for (int y = 30; y <= 410; y += 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
        // No frames are drawn here, so end the spinner's settle animation as the next frame would:
        // its end is what calls the refresh listener.
        ViewGroup layout = (ViewGroup) view;
        // onAnimationEnd is protected in View, so it is reached through reflection with access
        // forced.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only children still carrying an animation get the call; views without one are left
            // alone.
            if (layout.getChildAt(i).getAnimation() != null) end.invoke(layout.getChildAt(i));
        }
    }

    static List<String> picked(Intent result) {
        List<String> out = new ArrayList<>();
        // The picker puts the chosen contacts under contactlist as a Parcelable list, and each
        // becomes "name number" here.
        ArrayList<Contact> picked = result.getExtras().getParcelableArrayList("contactlist");
        for (Contact c : picked) out.add(c.getUserName() + " " + c.getContactNo());
        return out;
    }

    private static List<Boolean> ticks(RecyclerView list) {
        List<Boolean> out = new ArrayList<>();
        // Reads each checkbox in adapter order, scrolling rows into view as it goes.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((CheckBox) row(list, i).findViewById(R.id.user_select_checkbox)).isChecked());
        }
        return out;
    }

    private GroupListActivity groupPicker(String... groupNames) throws Exception {
        // The group screen asks the backend for this user's groups, so a verified user, with its
        // id in the session, must exist first.
        int id = registerVerifiedUser("9876543210");
        new SessionManager(RuntimeEnvironment.getApplication()).setUserId(id);
        for (String name : groupNames) {
            // Every group gets the same two members in this order, which the pick test later
            // checks.
            post(Map.of("request", "add_group", "group_user", "" + id, "group_name", name,
                    "group_data", "{\"data\":[{\"name\":\"Ravi\",\"no\":\"9123456780\"},{\"name\":\"Asha\",\"no\":\"9988776655\"}]}"));
        }
        GroupListActivity screen = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.group_list_view);
        // With no groups the count is zero from the start, so the wait also needs the alert that
        // carries the server's reply.
        waitUntil(() -> list.getAdapter().getItemCount() == groupNames.length && (groupNames.length > 0 || ShadowAlertDialog.getLatestAlertDialog() != null));
        return screen;
    }

    @Test
    public void pickGroupReturnsItsMembers() throws Exception {
        GroupListActivity screen = groupPicker("Family");
        RecyclerView list = screen.findViewById(R.id.group_list_view);
        TextView name = row(list, 0).findViewById(R.id.group_name_tv);
        assertEquals("Family", name.getText().toString());
        assertReadable(name);
        // Tapping the name picks the group and closes the screen.
        name.performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<Contact> members = (List<Contact>) delivered(shadowOf(screen).getResultIntent()).getSerializableExtra("contactlist");
        // Members come back in the order of the posted group data, through a Serializable extra
        // rather than the picker's Parcelable list.
        assertEquals("Ravi 9123456780", members.get(0).getUserName() + " " + members.get(0).getContactNo());
        assertEquals("Asha 9988776655", members.get(1).getUserName() + " " + members.get(1).getContactNo());
    }

    @Test
    public void groupPickerWithoutGroupsShowsTheServerMessageAndBackReturnsNothing() throws Exception {
        GroupListActivity screen = groupPicker();
        assertEquals("No group found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The header's left icon closes the screen without setting a result, so the caller sees a
        // cancel and no data.
        screen.findViewById(R.id.left_menu_icon_iv).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void pickContactsFilterSelectAllAndDone() throws Exception {
        storeContacts("Ravi", "9123456780", "Asha", "9988776655", "Ramesh", "8877665544");
        SelectContactListActivity picker = openPicker(new Intent());
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        EditText filter = picker.findViewById(R.id.filter_member_edit_tv);
        assertEquals(List.of("9123456780", "9988776655", "8877665544"), shownNumbers(list));
        // Names are matched without regard to case: RA matches Ravi and Ramesh but not Asha.
        filter.setText("RA");
        assertEquals(List.of("9123456780", "8877665544"), shownNumbers(list));
        // Digits are matched inside numbers, leaving only the number containing 9988.
        filter.setText("9988");
        assertEquals(List.of("9988776655"), shownNumbers(list));
        // Clearing the filter brings all three rows back, so Select All then covers every contact.
        filter.setText("");
        TextView selectAll = picker.findViewById(R.id.select_all_btn);
        selectAll.performClick();
        // The label flips to name the next action the button will take.
        assertEquals("Unselect All", selectAll.getText().toString());
        assertEquals(List.of(true, true, true), ticks(list));
        // A second tap clears every tick and restores the label.
        selectAll.performClick();
        assertEquals("Select All", selectAll.getText().toString());
        assertEquals(List.of(false, false, false), ticks(list));
        // The tick is made after filtering, so only Ramesh ends up picked.
        filter.setText("ramesh");
        Intent result = pick(picker, "8877665544");
        assertEquals(List.of("Ramesh 8877665544"), picked(result));
    }

    @Test
    public void swipeRefreshReadsDeviceContactsIntoTheTableAndList() throws Exception {
        // These device numbers carry spaces, brackets, dots, a dash and a +91 prefix.
        DeviceContacts.install(new String[]{"1", "Ravi", "+91 (91234) 56780"}, new String[]{"2", "Office", "555.123-4567"});
        // A contact stored earlier; after the refresh it is gone from both the list and the table.
        storeContacts("Old", "9000000001");
        SelectContactListActivity picker = openPicker(new Intent());
        swipeDown(picker.findViewById(R.id.swipe_refresh_layout));
        TextView progress = picker.findViewById(R.id.progress_textview);
        // The progress text reaching 100% and then hiding marks the end of the read.
        waitUntil(() -> "100%".equals(progress.getText().toString()) && progress.getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) picker.findViewById(R.id.circularProgressbar)).getProgress());
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        // Numbers are shown reduced to digits, with the +91 prefix removed from the first.
        assertEquals(List.of("9123456780", "5551234567"), shownNumbers(list));
        List<String> stored = new ArrayList<>();
        for (Contact c : new Sqllite(picker).getContactList()) stored.add(c.getUserName() + " " + c.getContactNo());
        // The table keeps only Ravi while the list shows both device contacts, so the two can
        // differ after a refresh.
        assertEquals(List.of("Ravi 9123456780"), stored);
        picker.<EditText>findViewById(R.id.filter_member_edit_tv).setText("ravi");
        assertEquals(List.of("Ravi 9123456780"), picked(pick(picker, "9123456780")));
    }

    @Test
    public void refreshReadsIntoTheShownListOnlyOnTheMainThread() throws Exception {
        DeviceContacts.install(new String[]{"1", "Ravi", "9123456780"});
        storeContacts("Old", "9000000001");
        SelectContactListActivity picker = openPicker(new Intent());
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        List<Runnable> reads = new ArrayList<>();
        // The background read is captured instead of run, so the test decides on which thread it
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        swipeDown(picker.findViewById(R.id.swipe_refresh_layout));
        // Idling lets the swipe's refresh start and hand its read to the captured executor.
        shadowOf(Looper.getMainLooper()).idle();
        // The read runs on its own thread and is joined, so all its work off the main thread is
        // complete.
        Thread reader = new Thread(reads.get(0));
        reader.start();
        reader.join();
        // The shown list is still empty after that read, so new rows reach the adapter only
        // through the main looper.
        assertEquals(0, list.getAdapter().getItemCount());
        // The looper idling inside waitUntil lets the main-thread part run and hide the progress
        // text.
        waitUntil(() -> picker.findViewById(R.id.progress_textview).getVisibility() == View.GONE);
        assertEquals(List.of("9123456780"), shownNumbers(list));
    }

    @Test
    public void filterAndDoneBeforeTheListLoadsThenDoneTappedTwice() throws Exception {
        storeContacts("Ravi", "9123456780", "Asha", "9988776655");
        // Stops short of visible, so the filter and Done are used before the list has loaded.
        ActivityController<SelectContactListActivity> c = Robolectric.buildActivity(SelectContactListActivity.class).create().start().resume();
        SelectContactListActivity picker = c.get();
        picker.<EditText>findViewById(R.id.filter_member_edit_tv).setText("ravi");
        // An early Done with nothing ticked.
        picker.findViewById(R.id.delete_btn).performClick();
        c.visible();
        RecyclerView list = picker.findViewById(R.id.contact_list_view);
        waitUntil(() -> list.getAdapter() != null);
        // The filter typed before loading still applies to the loaded list.
        assertEquals(List.of("9123456780"), shownNumbers(list));
        row(list, 0).findViewById(R.id.user_select_checkbox).performClick();
        picker.findViewById(R.id.delete_btn).performClick();
        // Done is tapped twice in a row, yet the result holds Ravi only once.
        picker.findViewById(R.id.delete_btn).performClick();
        waitUntil(picker::isFinishing);
        assertEquals(List.of("Ravi 9123456780"), picked(delivered(shadowOf(picker).getResultIntent())));
    }
}
