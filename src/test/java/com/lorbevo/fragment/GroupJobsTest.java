/*
 * Drives the Manage Group screens of DashBoardActivity against the local Backend and checks both
 * what the lists show and what backend.groups holds afterwards. Groups are seeded with add_group
 * posts. Members are added through ContactPickerTest's picker helpers and through the manual-entry
 * dialog. Every tap idles the main looper, so fragment transactions and dialogs take effect at
 * once. Loads that go over the network are awaited with waitUntil. Most helpers read the dash
 * field, so manageGroups must run before them.
 */
package com.lorbevo.fragment;

import static com.lorbevo.activity.ContactPickerTest.assertReadable;
import static com.lorbevo.activity.ContactPickerTest.openPicker;
import static com.lorbevo.activity.ContactPickerTest.pick;
import static com.lorbevo.activity.ContactPickerTest.row;
import static com.lorbevo.activity.ContactPickerTest.storeContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.database.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends BackendTestSupport {
    /**
     * Set by signIn before every test. addGroup uses it as the group owner.
     */
    private int userId;
    /**
     * Null until manageGroups builds the dashboard. tap(int), members and the picker helpers all
     * dereference it.
     */
    private DashBoardActivity dash;

    /**
     * Runs before each test, registering a verified user and writing its id and number into the
     * session, so the dashboard starts signed in.
     */
    @Before
    public void signIn() throws Exception {
        userId = registerVerifiedUser("9876543210");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setUserId(userId);
        session.setMobileNo("9876543210");
    }

    /**
     * Takes name and number pairs in turn. For example, ("Family", "Ravi", "9123456780") posts
     * group_data {"data":[{"name":"Ravi","no":"9123456780"}]}. An odd count of strings makes
     * nameNumber[i + 1] throw.
     */
    private void addGroup(String name, String... nameNumber) throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < nameNumber.length; i += 2) {
            // A comma goes only before the second and later objects, since the builder is still
            // empty for the first.
            data.append(data.length() == 0 ? "" : ",").append("{\"name\":\"").append(nameNumber[i]).append("\",\"no\":\"").append(nameNumber[i + 1]).append("\"}");
        }
        post(Map.of("request", "add_group", "group_user", "" + userId, "group_name", name, "group_data", "{\"data\":[" + data + "]}"));
    }

    /** The dashboard, and Manage Group tapped in its side menu. */
    private void manageGroups() throws Exception {
        dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Row 4 of the side menu. Its label is asserted first, so a change in menu order fails
        // here with a clear message and not at a later step.
        View entry = row(dash.findViewById(R.id.side_menu_list_view), 4);
        assertEquals("Manage Group", ((TextView) entry.findViewById(R.id.menu_name_text_view)).getText().toString());
        tap(entry);
        assertTrue(shown() instanceof GroupListFragment);
        RecyclerView groups = dash.findViewById(R.id.group_list_view);
        // Done when the list has rows or an alert is up. With no groups stored, the screen shows
        // the "No group found" alert, so both outcomes must end the wait.
        waitUntil(() -> groups.getAdapter().getItemCount() > 0 || alertText() != null);
    }

    private void tap(View view) {
        view.performClick();
        // Idling runs whatever the click posted, such as a fragment replace or a dialog, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tap(dash.findViewById(id));
    }

    private Fragment shown() {
        // Idles first so pending fragment transactions are committed before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dash.getSupportFragmentManager().findFragmentById(R.id.contant_frame);
    }

    private static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one is dismissed, so callers can poll
        // it in waitUntil.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static void answer(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are tried, and only the one whose label matches
        // the argument is clicked. If neither matches, nothing is clicked.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (d.getButton(which) != null && button.equals(d.getButton(which).getText().toString())) d.getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Walks the adapter's item count and reads the text of the given view id in each row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private List<String> members() {
        // Members are identified by the number text in each row of the selected-member list.
        return names(dash.findViewById(R.id.selected_member_list_view), R.id.user_mobileno_tv);
    }

    /** Taps "Add from contacts", ticks these numbers in the picker and hands its answer back. */
    private void pickMembers(String... numbers) throws Exception {
        tap(R.id.search_contact_auto_complete_tv);
        // This consumes the started intent. The picker is then run on its own through openPicker,
        // and its answer is fed back under that same intent, so the request matches the one the
        // fragment made.
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        Intent result = pick(openPicker(started.intent), numbers);
        shadowOf(dash).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the manual dialog, types a name and number and taps OK; returns the dialog. */
    private Dialog addManually(String name, String number) {
        tap(R.id.add_manualy_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_full_name_edit_tv)).setText(name);
        ((EditText) dialog.findViewById(R.id.mobile_no_edit_tv)).setText(number);
        dialog.findViewById(R.id.ok_btn).performClick();
        // Idles so the OK handler's list update has run before the caller reads members or the
        // dialog state.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void manageGroupsListsThemAndOpensAddAndDetail() throws Exception {
        addGroup("Family", "Ravi", "9123456780");
        addGroup("Office", "Asha", "9988776655");
        manageGroups();
        RecyclerView groups = dash.findViewById(R.id.group_list_view);
        // The groups appear in the order they were added.
        assertEquals(List.of("Family", "Office"), names(groups, R.id.group_name_tv));
        assertReadable(row(groups, 0).findViewById(R.id.group_name_tv));
        tap(R.id.add_group_btn);
        assertTrue(shown() instanceof AddGroupFragment);
        // Back from the add screen rebuilds the group list, so the test looks up a new
        // RecyclerView and waits for it to reload both groups.
        dash.onBackPressed();
        assertTrue(shown() instanceof GroupListFragment);
        RecyclerView again = dash.findViewById(R.id.group_list_view);
        waitUntil(() -> again.getAdapter().getItemCount() == 2);
        tap(row(again, 1).findViewById(R.id.group_name_tv));
        Fragment detail = shown();
        assertTrue(detail instanceof GroupListDetailFragment);
        // The test takes the second key of backend.groups to be the id of the second group added,
        // Office, and expects it to be passed to the detail screen as the group_id argument.
        assertEquals(backend.groups.keySet().toArray()[1].toString(), detail.getArguments().getString("group_id"));
        assertEquals("Office", detail.getArguments().getString("group_name"));
    }

    @Test
    public void addGroupFromPickerAndByHand() throws Exception {
        storeContacts("Ravi", "9123456780", "Asha", "9988776655");
        manageGroups();
        // With no groups stored, the list screen shows this alert. It must be dismissed before the
        // add button can be tapped.
        assertEquals("No group found", alertText());
        answer("OK");
        tap(R.id.add_group_btn);
        ((EditText) dash.findViewById(R.id.group_name_edit_textview)).setText("Friends");
        pickMembers("9988776655");
        addManually("Kiran", "9000000001");
        // Members keep the order in which they were added: the picked contact first, then the one
        // entered by hand.
        assertEquals(List.of("9988776655", "9000000001"), members());
        tap(R.id.submit_btn);
        waitUntil(() -> "Group created".equals(alertText()));
        answer("OK");
        assertTrue(shown() instanceof GroupListFragment);
        RecyclerView groups = dash.findViewById(R.id.group_list_view);
        waitUntil(() -> groups.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Friends"), names(groups, R.id.group_name_tv));
        Backend.Group g = backend.groups.values().iterator().next();
        assertEquals(userId, g.owner);
        // The backend stores the owner and the members in that same order. The picked member's
        // name comes from the stored contacts.
        assertEquals("[{name=Asha, no=9988776655}, {name=Kiran, no=9000000001}]", g.members.toString());
    }

    @Test
    public void groupDetailEditsMembersAndDeletes() throws Exception {
        addGroup("Family", "Ravi", "9123456780", "Asha", "9988776655");
        storeContacts("Asha", "9988776655", "Ramesh", "8877665544");
        manageGroups();
        tap(row(dash.findViewById(R.id.group_list_view), 0).findViewById(R.id.group_name_tv));
        assertTrue(shown() instanceof GroupListDetailFragment);
        // The detail screen loads the group's two members from the backend before the test edits
        // it.
        waitUntil(() -> members().size() == 2);
        assertEquals("Family", ((EditText) dash.findViewById(R.id.group_name_edit_textview)).getText().toString());
        pickMembers("9988776655", "8877665544");
        addManually("Kiran", "9000000001");
        // 9988776655 was already a member, so picking it again adds nothing: four members, not
        // five.
        assertEquals(List.of("9123456780", "9988776655", "8877665544", "9000000001"), members());
        // Deleting needs a confirmation first, checked by the alert text before Yes is tapped.
        tap(row(dash.findViewById(R.id.selected_member_list_view), 0).findViewById(R.id.delete_member_btn));
        assertEquals("Are you sure you want to delete member?", alertText());
        answer("Yes");
        assertEquals(List.of("9988776655", "8877665544", "9000000001"), members());
        tap(R.id.submit_btn);
        waitUntil(() -> "Group updated".equals(alertText()));
        answer("OK");
        assertTrue(shown() instanceof GroupListFragment);
        // After the update the backend holds the edited list, with Ravi gone and the new members
        // in the order they were added.
        assertEquals("[{name=Asha, no=9988776655}, {name=Ramesh, no=8877665544}, {name=Kiran, no=9000000001}]",
                backend.groups.values().iterator().next().members.toString());

        RecyclerView groups = dash.findViewById(R.id.group_list_view);
        waitUntil(() -> groups.getAdapter().getItemCount() == 1);
        tap(row(groups, 0).findViewById(R.id.group_name_tv));
        TextView delete = dash.findViewById(R.id.delete_btn);
        assertEquals("Delete", delete.getText().toString());
        // Idles once more so the header has been measured and laid out before widths and positions
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View header = (View) delete.getParent(), back = dash.findViewById(R.id.left_menu_icon_iv);
        // The Delete label must have a width, start right of the back icon and end inside its
        // parent header.
        assertTrue("Delete lies inside the header", delete.getWidth() > 0 && delete.getLeft() >= back.getRight() && delete.getRight() <= header.getWidth());
        assertTrue("the picture leaves Back uncovered", dash.findViewById(R.id.user_profile_iv).getLeft() >= back.getRight());
        tap(delete);
        assertEquals("Are you sure you want to delete this group?", alertText());
        answer("Yes");
        // The delete reply is matched with contains, because the alert may hold more text than
        // these words.
        waitUntil(() -> alertText() != null && alertText().contains("Group deleted"));
        answer("OK");
        assertTrue(shown() instanceof GroupListFragment);
        waitUntil(() -> "No group found".equals(alertText()));
        assertTrue(backend.groups.isEmpty());
        // Once the group list is back, the header's Delete view is hidden.
        assertEquals(View.GONE, delete.getVisibility());
    }

    /**
     * Assumes no groups are stored, so the first answer dismisses the "No group found" alert
     * before Add is tapped.
     */
    private void openAddGroup() throws Exception {
        manageGroups();
        answer("OK");
        tap(R.id.add_group_btn);
        assertTrue(shown() instanceof AddGroupFragment);
    }

    @Test
    public void addGroupRefusesABlankNameOrNoMembers() throws Exception {
        openAddGroup();
        ((EditText) dash.findViewById(R.id.group_name_edit_textview)).setText("  ");
        tap(R.id.submit_btn);
        assertEquals("Please enter group name", alertText());
        answer("OK");
        ((EditText) dash.findViewById(R.id.group_name_edit_textview)).setText("Friends");
        tap(R.id.submit_btn);
        assertEquals("Please select atleast one member", alertText());
        answer("OK");
        assertTrue(shown() instanceof AddGroupFragment);
        // Both refusals keep the add screen open and store nothing.
        assertTrue(backend.groups.isEmpty());
    }

    @Test
    public void manualMemberNeedsANameAndATenCharacterNumber() throws Exception {
        openAddGroup();
        // Each row is a name, a number and the alert expected. The number must be exactly ten
        // characters, so nine and eleven are both refused.
        String[][] refused = {{"", "9000000001", "Please enter name"}, {"Kiran", "", "Please enter mobile no"},
                {"Kiran", "900000000", "Mobile no should be 10 character"}, {"Kiran", "90000000012", "Mobile no should be 10 character"}};
        for (String[] r : refused) {
            Dialog dialog = addManually(r[0], r[1]);
            assertEquals(r[2], alertText());
            answer("OK");
            // A refused entry leaves the dialog open. Cancel is what closes it, and nothing is
            // added to the list.
            assertTrue(dialog.isShowing());
            tap(dialog.findViewById(R.id.cancel_btn));
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(), members());
        // A valid entry closes the dialog on OK and adds the member.
        assertFalse(addManually("Kiran", "9000000001").isShowing());
        assertEquals(List.of("9000000001"), members());
    }

    @Test
    public void pickedMembersDoNotRepeatAndADeleteAsksFirst() throws Exception {
        storeContacts("Ravi", "9123456780", "Asha", "9988776655");
        openAddGroup();
        addManually("Asha", "9988776655");
        pickMembers("9123456780", "9988776655");
        // Asha, added by hand, is not repeated when picked again. Ravi is appended after her.
        assertEquals(List.of("9988776655", "9123456780"), members());
        tap(row(dash.findViewById(R.id.selected_member_list_view), 1).findViewById(R.id.delete_member_btn));
        // No keeps the member. Only Yes removes it.
        answer("No");
        assertEquals(List.of("9988776655", "9123456780"), members());
        tap(row(dash.findViewById(R.id.selected_member_list_view), 1).findViewById(R.id.delete_member_btn));
        answer("Yes");
        assertEquals(List.of("9988776655"), members());
    }

    @Test
    public void groupDetailRefusesABlankNameOrNoMembers() throws Exception {
        addGroup("Family", "Ravi", "9123456780");
        manageGroups();
        tap(row(dash.findViewById(R.id.group_list_view), 0).findViewById(R.id.group_name_tv));
        waitUntil(() -> members().size() == 1);
        EditText name = dash.findViewById(R.id.group_name_edit_textview);
        name.setText("");
        tap(R.id.submit_btn);
        assertEquals("Please enter group name", alertText());
        answer("OK");
        name.setText("Family");
        tap(row(dash.findViewById(R.id.selected_member_list_view), 0).findViewById(R.id.delete_member_btn));
        answer("Yes");
        tap(R.id.submit_btn);
        assertEquals("Please select atleast one member", alertText());
        answer("OK");
        assertTrue(shown() instanceof GroupListDetailFragment);
        // Neither refusal on the detail screen changes the stored members.
        assertEquals("[{name=Ravi, no=9123456780}]", backend.groups.values().iterator().next().members.toString());
    }
}
