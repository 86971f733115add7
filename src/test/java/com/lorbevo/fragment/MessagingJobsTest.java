/*
 * Tests the messaging screens of DashBoardActivity: the chat list, a single conversation, bulk and
 * group messages, invites, and the alarm-driven sending service. MessagingScreens holds the shared
 * state: a signed-in session, the local Sqllite store and a live dashboard controller. It also
 * provides helpers that read only views on screen, answer dialogs, hold AsyncTasks back and
 * inspect or fire the scheduled alarm. Data flows from the UI into queued Message rows in Sqllite
 * and one alarm for MessageSentService. Firing that alarm sends each row to the backend, which
 * records it in sentSms and lowers the user's remaining SMS. signIn must run before open, because
 * open reads the session and the store.
 */
package com.lorbevo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.SelectContactListActivity;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Message;
import com.lorbevo.broadcastreceiver.MessageSentService;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** What the messaging screens share: a signed-in user, the dashboard, its frame and lists. */
abstract class MessagingScreens extends BackendTestSupport {
    /**
     * Registered as the user's number in signIn, and used as the sender of stored messages.
     */
    static final String ME = "9876543210";
    final Context app = RuntimeEnvironment.getApplication();
    SessionManager session;
    Sqllite db;
    ActivityController<DashBoardActivity> controller;
    DashBoardActivity dashboard;

    /** A verified user on the pack, with the session SplashScreen leaves from get_version and spam_list. */
    void signIn(int packId) throws Exception {
        int id = registerVerifiedUser(ME);
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", "" + packId, "payment_data", "test"));
        // The get_version reply supplies the remaining SMS, pack days and order date that
        // SplashScreen would otherwise have saved.
        JSONObject v = post(Map.of("request", "get_version", "user_id", "" + id));
        session = new SessionManager(app);
        session.setUserId(id);
        session.setMobileNo(ME);
        session.setNoVerify(true);
        session.setPackId(packId);
        session.setTotalRemaingSms(v.getInt("remain_sms"));
        session.setPackSubscriptionDays(v.getInt("pack_days"));
        session.setSubscriptionTime(v.getString("order_date"));
        ArrayList<String> spam = new ArrayList<>();
        JSONArray words = post(Map.of("request", "spam_list")).getJSONArray("data");
        // Only the spam_word field of each entry is kept.
        for (int i = 0; i < words.length(); i++) spam.add(words.getJSONObject(i).getString("spam_word"));
        session.setSpamWordList(spam);
        db = new Sqllite(app);
        backend.sentSms.clear(); // the OTP
    }

    /** A stored device contact (Users); userId 0 means not an app user. */
    void storeContact(String name, String no, int userId) {
        Contact c = new Contact();
        c.setUserName(name);
        c.setContactNo(no);
        c.setUserId(userId);
        c.setUserImageUrl("");
        db.insertUser(c);
    }

    void open() throws Exception {
        // setup runs the full start lifecycle. The wait then holds until the chat list has an
        // adapter, which is when its loading has finished.
        controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dashboard = controller.get();
        waitUntil(() -> list(R.id.contact_list_view).getAdapter() != null);
    }

    @After
    public void closeDashboard() {
        // Tears the dashboard down after each test so it leaks into no later test.
        if (controller != null) controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top in the dashboard's frame. */
    /** AsyncTasks started after this wait on the serial executor until the latch is counted down. */
    static CountDownLatch holdBackgroundTasks() {
        // One count, so a single countDown releases the held task.
        CountDownLatch held = new CountDownLatch(1);
        // The serial executor runs one task at a time. This blocking task sits at its head, so
        // AsyncTasks later started with execute() queue behind it until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
        return held;
    }

    Fragment shown() {
        // Idles first so pending fragment transactions are committed before the frame is read.
        idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.contant_frame);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T in(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned. Only the top fragment's views are searched, so header
        // views outside it are looked up through dashboard instead.
        return (T) shown().getView().findViewById(id);
    }

    RecyclerView list(int id) {
        return in(id);
    }

    /** Row i of a list, laid out as the user sees it. */
    static View row(ViewGroup list, int i) {
        idle();
        // Idling lets the RecyclerView lay out its children first. getChildAt then returns only a
        // row that is actually on screen.
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(ViewGroup list, int id) {
        idle();
        List<String> out = new ArrayList<>();
        // Reads child views, not adapter items, so the result holds only the rows currently laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** A tap as the user makes it: only on a view that is on screen. */
    static void tap(View view) {
        // performClick would also fire on a hidden view, so the isShown assert keeps tests from
        // tapping what a user could not.
        assertTrue("not on screen", view.isShown());
        view.performClick();
        idle();
    }

    static void type(EditText field, String text) {
        assertTrue("not on screen", field.isShown());
        // setText runs the field's text watchers. Idling lets any work they post run.
        field.setText(text);
        idle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void answer(int button) {
        // Goes through tap, so the button must be on screen.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        idle();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The service intent of the alarm that was set (asserting it is the only one). */
    Intent alarmIntent() {
        // Exactly one alarm must be pending, of the elapsed-realtime wakeup type, wrapping a
        // service intent for MessageSentService.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isServiceIntent());
        assertEquals(MessageSentService.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        return pending.getSavedIntent();
    }

    /** Starts MessageSentService as the alarm does. */
    void fireAlarm() {
        // The service is started with flags 0 and start id 1, with the same intent the alarm
        // holds.
        Robolectric.buildService(MessageSentService.class, alarmIntent()).create().startCommand(0, 1);
    }

    /** On the new-message screen: types the recipients and the text, sends, waits for the form to clear. */
    void queueMessage(String text, String... numbers) throws InterruptedException {
        // Each number is typed on its own, because the screen turns each entry into a recipient in
        // the grid. A call with no numbers sends to the recipients already there.
        for (String no : numbers) type(in(R.id.sender_edit_tv), no);
        type(in(R.id.msg_edit_tv), text);
        tap(in(R.id.send_sms_btn));
        // The grid empties once the screen has stored the message, which marks the send as done.
        waitUntil(() -> ((ViewGroup) in(R.id.send_no_grid_view)).getChildCount() == 0);
    }

    /** Hardware back to the chat list, waiting for it to load its chats. */
    void backToChats() throws InterruptedException {
        dashboard.onBackPressed();
        // Besides the fragment type, the wait needs the chat list's adapter, which is set only
        // after the chats are loaded.
        waitUntil(() -> shown() instanceof ContactListFragment && list(R.id.contact_list_view).getAdapter() != null);
    }

    List<Message> messagesTo(String no) {
        return db.getMessageListByUsetNo(no);
    }
}

@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest extends MessagingScreens {

    private void storeChat(String name, String no, String time) {
        // Writes a row straight into the Chats table with user_id 0, so the chat belongs to no app
        // user. The time string decides the list order.
        ContentValues row = new ContentValues();
        row.put("user_id", 0);
        row.put("user_name", name);
        row.put("user_contact_no", no);
        row.put("lastmsg", "hello " + name);
        row.put("lastmsgtime", time);
        db.getWritableDatabase().insert("Chats", null, row);
    }

    @Test
    public void chatsNewestFirstFilterOpenAChatAndAGroupLoadsItsMembers() throws Exception {
        signIn(2);
        storeChat("Asha", "9000000001", "01-02-2024 10:00:00");
        storeChat("9000000002", "9000000002", "03-02-2024 09:00:00");
        storeChat("Ravi", "9811111111", "02-02-2024 12:00:00");
        post(Map.of("request", "add_group", "group_user", "" + session.getUserId(), "group_name", "Family",
                "group_data", "{\"data\":[{\"name\":\"Mom\",\"no\":\"9000000005\"},{\"name\":\"Dad\",\"no\":\"9000000006\"}]}"));
        open();
        RecyclerView chats = list(R.id.contact_list_view);
        // Chats are listed newest lastmsgtime first. A chat stored with only a number as its name
        // shows that number.
        assertEquals(Arrays.asList("9000000002", "Ravi", "Asha"), texts(chats, R.id.user_name_tv));

        // The filter ignores case on the name, so "aSH" keeps Asha. It also matches numbers, as
        // "9811" keeps Ravi.
        type(in(R.id.filter_member_edit_tv), "aSH");
        assertEquals(Arrays.asList("Asha"), texts(chats, R.id.user_name_tv));
        type(in(R.id.filter_member_edit_tv), "9811");
        assertEquals(Arrays.asList("Ravi"), texts(chats, R.id.user_name_tv));
        tap(row(chats, 0));
        assertTrue(shown() instanceof ChatFragment);
        // The opened chat is keyed by its number, and the header shows the chat's name.
        assertEquals("9811111111", shown().getArguments().getString("userUniqueId"));
        assertEquals("Ravi", dashboard.headerTitleTv.getText().toString());

        backToChats();
        type(in(R.id.filter_member_edit_tv), "");
        for (int back = 0; back < 6; back++) { // each return to the Chats tab lists the stored chats
            assertEquals(Arrays.asList("9000000002", "Ravi", "Asha"), texts(list(R.id.contact_list_view), R.id.user_name_tv));
            tap(row(list(R.id.contact_list_view), 1));
            backToChats();
        }
        tap(in(R.id.group_list_tab));
        RecyclerView groups = list(R.id.contact_list_view);
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Family"), texts(groups, R.id.group_name_tv));
        // Tapping a group loads its members from the backend into a new message, listed by name in
        // the order they were stored.
        tap(row(groups, 0).findViewById(R.id.group_name_tv));
        waitUntil(() -> shown() instanceof SendNewMessageFragment);
        assertEquals(Arrays.asList("Mom", "Dad"), texts(in(R.id.send_no_grid_view), R.id.send_no_textview));
    }

    @Test
    public void chatsSortNewestFirstWhenSomeShareATimeAndTypingBeforeTheyLoadIsNoCrash() throws Exception {
        signIn(2);
        // For example, a '1' gives 1 + 1 = 2, so the time starts "02"; a '0' gives "01". The
        // string holds 17 ones and 15 zeros, and chats sharing a time are left in any order among
        // themselves.
        String times = "10100110111001011011001110000101"; // 1 is the later time
        for (int i = 0; i < times.length(); i++) storeChat("C" + i, "90000000" + (10 + i), "0" + (1 + times.charAt(i) - '0') + "-02-2024 10:00:00");
        // Holds the chat loading task, so the filter below is typed before any chats have loaded.
        CountDownLatch loading = holdBackgroundTasks();
        controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dashboard = controller.get();
        type(in(R.id.filter_member_edit_tv), "C");
        loading.countDown();
        waitUntil(() -> list(R.id.contact_list_view).getAdapter() != null);
        StringBuilder order = new StringBuilder();
        // charAt(1) is the second digit of the time, so '2' - '1' gives 1 for the later time and 0
        // for the earlier. The expected string is then all 17 later chats before the 15 earlier
        // ones.
        for (Contact c : ((ContactListFragment) shown()).chatArrayList) order.append(c.getLastmsgTime().charAt(1) - '1');
        assertEquals("1".repeat(17) + "0".repeat(15), order.toString());
        // No toast at all may have been shown by the early typing or the load.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void conversationSendsAMessageDeletesOneAndAppendsAnIncomingSms() throws Exception {
        signIn(2);
        db.insertChat("Are you there?", "9000000001");
        Message earlier = new Message();
        earlier.setSenderId(ME);
        earlier.setReciverId("9000000001");
        earlier.setUser_contact_no("9000000001");
        earlier.setMessage("Are you there?");
        // Status 2 is shown as Delivered. The new message below gets status 1, shown as Pending.
        earlier.setMsg_send_status(2);
        earlier.setDate("01-02-2024 10:00:00");
        db.insertMessage(earlier);
        open();
        tap(row(list(R.id.contact_list_view), 0));
        RecyclerView messages = list(R.id.chat_msg_listview);
        assertEquals(Arrays.asList("Delivered"), texts(messages, R.id.message_status_tv));

        type(in(R.id.msg_edit_tv), "Meet at six");
        tap(in(R.id.send_sms_btn));
        assertEquals(Arrays.asList("Are you there?", "Meet at six"), texts(messages, R.id.right_chat_msg_tv));
        assertEquals(Arrays.asList("Delivered", "Pending"), texts(messages, R.id.message_status_tv));
        assertEquals("", ((EditText) in(R.id.msg_edit_tv)).getText().toString());
        // Sending queues the text as unsent, updates the chat's last message and schedules the
        // send alarm.
        assertEquals("Meet at six", db.getUnsentMessageList().get(0).getMessage());
        assertEquals("Meet at six", db.getChatList().get(0).getLastmsg());
        assertEquals(1, messagesTo("9000000001").get(1).getMsg_send_status());
        alarmIntent();

        tap(row(messages, 0));
        // Tapping a message asks whether to delete it. The positive button removes it from the
        // list and from the store.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Meet at six"), texts(messages, R.id.right_chat_msg_tv));
        assertEquals(1, messagesTo("9000000001").size());

        // The text itself holds a colon, and the test expects it to be kept whole in the stored
        // message and in the chat's last message.
        app.sendBroadcast(incomingSms("9000000001:Reached, table at 7:45 ok?"));
        idle();
        assertEquals("Reached, table at 7:45 ok?", messagesTo("9000000001").get(1).getMessage());
        assertEquals("Reached, table at 7:45 ok?", db.getChatList().get(0).getLastmsg());
        assertEquals(2, messages.getAdapter().getItemCount());
        // The received text is shown in the left bubble. trim drops any padding around it.
        assertEquals("Reached, table at 7:45 ok?", text(row(messages, 1), R.id.left_chat_msg_tv).trim());

        tap(row(messages, 1)); // the received one, deleted while the chat is open
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        backToChats();
        // Reopening the chat shows that the delete of the received message was stored, not only
        // removed from the list.
        tap(row(list(R.id.contact_list_view), 0));
        assertEquals(Arrays.asList("Meet at six"), texts(list(R.id.chat_msg_listview), R.id.right_chat_msg_tv));
    }

    @Test
    public void newBulkMessageCollectsRecipientsAndQueuesOneTextForAll() throws Exception {
        signIn(2);
        storeContact("Asha", "9000000001", 0);
        storeContact("Ravi", "9000000003", 0);
        open();
        tap(in(R.id.new_sms_btn));
        assertTrue(shown() instanceof SendNewMessageFragment);
        ViewGroup grid = in(R.id.send_no_grid_view);
        type(in(R.id.sender_edit_tv), "9000000001");
        type(in(R.id.sender_edit_tv), "9000000002");
        // A typed number that matches a stored contact is shown by that contact's name. An unknown
        // number is shown as typed.
        assertEquals(Arrays.asList("Asha", "9000000002"), texts(grid, R.id.send_no_textview));
        type(in(R.id.sender_edit_tv), "9000000002");
        // Typing a number already in the grid is refused with this alert and adds nothing.
        assertEquals("No. allready exits in sender list", dialogMessage());

        tap(in(R.id.select_contact_btn));
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        // The picker is built from the intent the fragment started. Its result is then handed back
        // under that same intent.
        SelectContactListActivity picker = Robolectric.buildActivity(SelectContactListActivity.class, pick.intent).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.contact_list_view);
        waitUntil(() -> contacts.getAdapter() != null && contacts.getChildCount() == 2);
        tap(row(contacts, 0).findViewById(R.id.user_select_checkbox));
        tap(row(contacts, 1).findViewById(R.id.user_select_checkbox));
        // In the picker the header's delete_btn confirms the ticked contacts, after which the
        // picker finishes.
        tap(picker.findViewById(R.id.delete_btn));
        waitUntil(picker::isFinishing);
        shadowOf(dashboard).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Asha, already a recipient, is not added again. Ravi is appended.
        assertEquals(Arrays.asList("Asha", "9000000002", "Ravi"), texts(grid, R.id.send_no_textview));

        tap(row(grid, 1).findViewById(R.id.delete_no_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Asha", "Ravi"), texts(grid, R.id.send_no_textview));
        // The count label follows the grid after the delete.
        assertEquals("Total sender count 2", ((TextView) in(R.id.total_sender_no_tv)).getText().toString());

        // No numbers are passed, so the message goes to the recipients already in the grid.
        queueMessage("Offer ends today");
        assertEquals("", ((EditText) in(R.id.msg_edit_tv)).getText().toString());
        long queued = db.getUnsentMessageList().get(0).getMessagesendid();
        for (String no : Arrays.asList("9000000001", "9000000003")) {
            assertEquals(1, messagesTo(no).size());
            assertEquals("Offer ends today", messagesTo(no).get(0).getMessage());
            // Every recipient's row carries the message send id of the single queued entry, which
            // links the text to all its recipients.
            assertEquals(queued, messagesTo(no).get(0).getMessageSendId());
            assertEquals(0, messagesTo(no).get(0).getUserId());
        }
        for (Message m : db.getMessageList()) assertEquals(0, m.getUserId());
        for (Message m : db.getUnsentMessageNoList((int) queued)) assertEquals(0, m.getUserId());
        // The recipient deleted from the grid gets no row.
        assertTrue(messagesTo("9000000002").isEmpty());
        alarmIntent();
    }

    @Test
    public void aBulkSendStillSchedulesItsAlarmWhenTheScreenIsGoneBeforeTheRowsAreStored() throws Exception {
        signIn(2);
        open();
        tap(in(R.id.new_sms_btn));
        type(in(R.id.sender_edit_tv), "9000000001");
        type(in(R.id.msg_edit_tv), "Closing early today");
        CountDownLatch storing = holdBackgroundTasks();
        tap(in(R.id.send_sms_btn));
        // The screen is destroyed while its storing task is still held back. Clearing controller
        // stops the @After method from destroying it a second time.
        controller.pause().stop().destroy();
        controller = null;
        storing.countDown();
        // Once the task is released it must still store the row and schedule the alarm, although
        // its screen is gone.
        waitUntil(() -> !alarms().getScheduledAlarms().isEmpty());
        alarmIntent();
        assertEquals("Closing early today", messagesTo("9000000001").get(0).getMessage());
    }

    @Test
    public void theAlarmServiceSendsEveryQueuedMessageAndMarksItDelivered() throws Exception {
        signIn(2);
        storeContact("Asha", "9000000001", 0);
        storeContact("Ravi", "9000000003", 0);
        open();
        tap(in(R.id.new_sms_btn));
        queueMessage("Shop opens at 9", "9000000001", "9000000003");
        queueMessage("Bring the bill", "9000000001");
        // Two queued entries cover three recipients in all.
        assertEquals(2, db.getUnsentMessageList().size());
        int before = session.getTotalRemaingSms();

        fireAlarm();
        // Done only when the queue is empty and all three sends have reached the backend.
        waitUntil(() -> db.getUnsentMessageList().isEmpty() && backend.sentSms.size() == 3);
        // The backend receives the sends in queue order, first message to both recipients, then
        // the second, each recorded as number, colon, two spaces and the text.
        assertEquals(Arrays.asList("9000000001:  Shop opens at 9", "9000000003:  Shop opens at 9",
                "9000000001:  Bring the bill"), backend.sentSms);
        // The session's remaining SMS drops by one per recipient, 3 in all, and ends equal to the
        // backend's count for the user.
        waitUntil(() -> session.getTotalRemaingSms() == before - 3);
        assertEquals(backend.user(ME).remainSms, session.getTotalRemaingSms());
        // Every stored message ends with status 2, delivered.
        for (Message m : db.getMessageList()) assertEquals(2, m.getMsg_send_status());
    }

    @Test
    public void inviteFriendsQueuesTheInviteForEachTickedContactThatIsNoAppUser() throws Exception {
        signIn(2);
        storeContact("Asha", "9000000001", 0);
        storeContact("Bela", "9000000002", 7);
        storeContact("Ravi", "9000000003", 0);
        open();
        // The invite screen is put into the frame directly, with a transaction under the contact
        // list tag.
        dashboard.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contant_frame, new InviteFriendFragment(), "contactListFragment").addToBackStack("").commit();
        dashboard.getSupportFragmentManager().executePendingTransactions();
        // The filter is typed before the contacts load, and the "A" must still be applied once
        // they arrive.
        type(dashboard.findViewById(R.id.filter_member_edit_tv), "A"); // before the contacts have loaded
        RecyclerView people = list(R.id.invite_user_list_view);
        waitUntil(() -> people.getAdapter() != null);
        // Only contacts with user id 0 are listed, so Bela, an app user with id 7, is left out.
        assertEquals(Arrays.asList("Asha", "Ravi"), texts(people, R.id.user_name_tv));
        tap(row(people, 0).findViewById(R.id.user_select_checkbox));
        type(in(R.id.filter_member_edit_tv), "RAV");
        assertEquals(Arrays.asList("Ravi"), texts(people, R.id.user_name_tv));
        // Asha was ticked under the earlier filter and stays ticked while hidden, so both she and
        // Ravi get the invite.
        tap(row(people, 0).findViewById(R.id.user_select_checkbox));
        // The header's delete_btn is labelled Send on this screen.
        TextView send = dashboard.findViewById(R.id.delete_btn);
        assertEquals("Send", send.getText().toString());
        tap(send);

        String invite = db.getUnsentMessageList().get(0).getMessage();
        // One invite text is queued for every ticked contact, and it ends with the app's package
        // id.
        assertTrue(invite.endsWith("id=" + app.getPackageName()));
        assertEquals(invite, messagesTo("9000000001").get(0).getMessage());
        assertEquals(invite, messagesTo("9000000003").get(0).getMessage());
        assertTrue(messagesTo("9000000002").isEmpty());
        alarmIntent();
        assertTrue(shown() instanceof ContactListFragment);
        // After sending, the chat list is back on top and the header Send view is hidden.
        assertFalse(send.isShown());
    }
}
