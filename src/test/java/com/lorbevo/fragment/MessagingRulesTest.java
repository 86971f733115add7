/*
 * Robolectric checks of the messaging screens, built on the helpers this class inherits from
 * MessagingScreens. The tests cover the group tab, the floating buttons, the contact picker and
 * the guards a chat or bulk send passes before anything is stored or scheduled. They also cover
 * incoming SMS filtering, how a picked group merges into the recipients, and what happens once the
 * scheduled alarm fires against the backend stub. Each test signs in on a pack, opens the
 * dashboard and then drives taps and typing. It then asserts on dialogs, started intents, the
 * local database, scheduled alarms and what the backend recorded.
 */
package com.lorbevo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.Lorbevo.R;
import com.lorbevo.activity.GroupListActivity;
import com.lorbevo.activity.PackListActivity;
import com.lorbevo.bean.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingRulesTest extends MessagingScreens {

    /**
     * Stores one chat with the given number so the chat list has a first row, then opens the
     * dashboard and taps that row to land in its chat.
     */
    private void openChatWith(String no) throws Exception {
        db.insertChat("Hi", no);
        open();
        tap(row(list(R.id.contact_list_view), 0));
    }

    private void assertPackListOpenedForAResult() {
        // Reads the dashboard's next activity started for a result; each call consumes it, so a
        // test that calls this twice expects two separate launches.
        ShadowActivity.IntentForResult next = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PackListActivity.class.getName(), next.intent.getComponent().getClassName());
        // Masking keeps only the low 16 bits, the request code itself, whatever the activity may
        // have packed into the upper bits when a fragment started the launch.
        assertEquals(1000, next.requestCode & 0xffff);
        assertTrue(next.intent.getBooleanExtra("status", false));
    }

    private String msgText() {
        return ((EditText) in(R.id.msg_edit_tv)).getText().toString();
    }

    @Test
    public void withoutGroupsTheGroupsTabOffersAddGroupAndShowsTheServersMessage() throws Exception {
        signIn(2);
        open();
        // The add-group button is hidden on the default chat tab and shows only after switching to
        // groups with none stored.
        assertFalse(in(R.id.add_group_btn).isShown());
        tap(in(R.id.group_list_tab));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No group found", dialogMessage());
        assertTrue(in(R.id.add_group_btn).isShown());
        assertFalse(in(R.id.contact_list_view).isShown());
    }

    @Test
    public void theFloatingButtonsOpenANewMessageAndTheSmsLibraryWhoseTemplateFillsTheText() throws Exception {
        signIn(2);
        open();
        tap(in(R.id.new_sms_btn));
        assertTrue(shown() instanceof SendNewMessageFragment);
        assertEquals("", msgText());
        // Back from the new-message screen returns to the chat list, and the template button is
        // reachable only there.
        dashboard.onBackPressed();
        waitUntil(() -> shown() instanceof ContactListFragment);
        tap(in(R.id.sms_temlate_btn));
        assertTrue(shown() instanceof SmsTempleteFragment);
        waitUntil(() -> {
            RecyclerView t = dashboard.findViewById(R.id.sms_template_list_view);
            return t != null && t.getChildCount() > 0;
        });
        View template = row(dashboard.findViewById(R.id.sms_template_list_view), 0).findViewById(R.id.message_tv);
        assertTrue(template.isShown());
        // A long click on a template row opens a new message with that template's text already in
        // the editor.
        template.performLongClick();
        assertTrue(shown() instanceof SendNewMessageFragment);
        assertEquals("Good morning! Wishing you a pleasant day ahead.", msgText());
    }

    @Test
    public void theHeaderAddIconListsTheStoredContactsAndOpensTheChosenChat() throws Exception {
        signIn(2);
        storeContact("Asha", "9000000001", 0);
        storeContact("Ravi", "9000000003", 0);
        open();
        tap(dashboard.right_menu_icon_iv);
        assertTrue(shown() instanceof ChatUserFragment);
        RecyclerView contacts = list(R.id.contact_list_view);
        waitUntil(() -> contacts.getAdapter() != null);
        // Contacts appear in the order they were stored, and row 1 is the second contact, whose
        // number becomes the chat's userUniqueId argument.
        assertEquals(Arrays.asList("Asha", "Ravi"), texts(contacts, R.id.user_name_tv));
        tap(row(contacts, 1));
        assertTrue(shown() instanceof ChatFragment);
        assertEquals("9000000003", shown().getArguments().getString("userUniqueId"));
        assertEquals("Ravi", dashboard.headerTitleTv.getText().toString());

        dashboard.onBackPressed(); // to Contacts
        assertEquals("Contacts", dashboard.headerTitleTv.getText().toString());
        dashboard.onBackPressed(); // leaving Contacts, back to the chat list under it
        assertTrue(shown() instanceof ContactListFragment);
        assertEquals("DashBoard", dashboard.headerTitleTv.getText().toString());
    }

    @Test
    public void aChatRefusesAnEmptyOrSpamTextAndStoresNothing() throws Exception {
        signIn(2);
        openChatWith("9000000001");
        tap(in(R.id.send_sms_btn));
        assertEquals("Pleas enter message", dialogMessage());
        type(in(R.id.msg_edit_tv), "Hit the JACKPOT today");
        tap(in(R.id.send_sms_btn));
        assertEquals("Message contain spam word.", dialogMessage());
        // Neither refusal leaves anything behind: no unsent queue entry, no stored message and no
        // alarm scheduled.
        assertTrue(db.getUnsentMessageList().isEmpty());
        assertTrue(messagesTo("9000000001").isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aChatSendsWhenNoSpamListWasEverStored() throws Exception {
        signIn(2);
        // Preferences file "LorbeVo" opened in mode 0 (private); removing "spamlist" means no spam
        // words exist, and sending must still go through rather than fail.
        app.getSharedPreferences("LorbeVo", 0).edit().remove("spamlist").commit();
        openChatWith("9000000001");
        type(in(R.id.msg_edit_tv), "Hello");
        tap(in(R.id.send_sms_btn));
        assertEquals("Hello", messagesTo("9000000001").get(0).getMessage());
    }

    @Test
    public void aChatWithNoSmsLeftOrAnExpiredPackOpensThePackListForAResult() throws Exception {
        signIn(2);
        // With zero SMS left, the send opens the pack list instead of showing a dialog.
        session.setTotalRemaingSms(0);
        openChatWith("9000000001");
        type(in(R.id.msg_edit_tv), "Hello");
        tap(in(R.id.send_sms_btn));
        assertPackListOpenedForAResult();
        session.setTotalRemaingSms(5);
        // With SMS restored but a subscription date 31 days back, the pack counts as expired and
        // the pack list opens again.
        session.setSubscriptionTime(LocalDate.now().minusDays(31).toString());
        tap(in(R.id.send_sms_btn));
        assertPackListOpenedForAResult();
        assertTrue(db.getUnsentMessageList().isEmpty());
    }

    @Test
    public void anIncomingSmsWithoutATenDigitSenderIsLeftAlone() throws Exception {
        signIn(2);
        openChatWith("9000000001");
        // The first sender part has five digits, not ten, and the second message has no sender
        // part, so both are ignored.
        app.sendBroadcast(incomingSms("12345:Short code offer"));
        app.sendBroadcast(incomingSms("Hello without a number"));
        idle();
        // Only the chat seeded by openChatWith remains, and the open chat's list stays empty.
        assertEquals(1, db.getChatList().size());
        assertTrue(db.getMessageList().isEmpty());
        assertEquals(0, list(R.id.chat_msg_listview).getAdapter().getItemCount());
    }

    @Test
    public void aBulkSendChecksBalanceForRecipientsThenBalanceAndValidityThenRecipientsTextAndSpam() throws Exception {
        signIn(2);
        open();
        tap(in(R.id.new_sms_btn));
        // Guard order on a bulk send: balance first, then validity, then whether any recipient is
        // present, then balance against the recipient count, then the text, then spam.
        session.setTotalRemaingSms(0);
        tap(in(R.id.send_sms_btn));
        assertPackListOpenedForAResult();
        session.setTotalRemaingSms(1);
        session.setSubscriptionTime(LocalDate.now().minusDays(31).toString());
        tap(in(R.id.send_sms_btn));
        assertPackListOpenedForAResult();
        // Neither the balance nor the validity guard shows a dialog; they only launch the pack
        // list.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        session.setSubscriptionTime(LocalDate.now().toString());
        tap(in(R.id.send_sms_btn));
        assertEquals("Please add atleast a number in sender list", dialogMessage());
        type(in(R.id.sender_edit_tv), "9000000001");
        type(in(R.id.sender_edit_tv), "9000000002");
        tap(in(R.id.send_sms_btn));
        // Two recipients against a balance of 1 fails, since one SMS goes to each number, so the
        // dialog appears and the pack list opens too.
        assertEquals("You have not sufficient balance.", dialogMessage());
        assertPackListOpenedForAResult();
        session.setTotalRemaingSms(5);
        tap(in(R.id.send_sms_btn));
        assertEquals("Pleas enter message", dialogMessage());
        type(in(R.id.msg_edit_tv), "Casino night, free entry");
        tap(in(R.id.send_sms_btn));
        assertEquals("Message contain spam word.", dialogMessage());
        assertTrue(db.getUnsentMessageList().isEmpty());
        assertTrue(db.getMessageList().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aGroupPickedInGroupListActivityJoinsTheRecipientsWithoutRepeats() throws Exception {
        signIn(2);
        // Creates a group on the backend with two members, one of whose numbers the test later
        // types by hand.
        post(Map.of("request", "add_group", "group_user", "" + session.getUserId(), "group_name", "Family",
                "group_data", "{\"data\":[{\"name\":\"Mom\",\"no\":\"9000000005\"},{\"name\":\"Dad\",\"no\":\"9000000006\"}]}"));
        open();
        tap(in(R.id.new_sms_btn));
        type(in(R.id.sender_edit_tv), "9000000005");
        tap(in(R.id.select_group_btn));
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        // Builds the group picker from the exact intent the dashboard launched, so it carries the
        // same extras.
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, pick.intent).setup().get();
        RecyclerView list = groups.findViewById(R.id.group_list_view);
        waitUntil(() -> list.getChildCount() == 1);
        tap(row(list, 0).findViewById(R.id.group_name_tv));
        waitUntil(groups::isFinishing);
        // Hands the picker's result back to the dashboard as if the system delivered it.
        shadowOf(dashboard).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // The typed 9000000005 stays once; the group's matching member is skipped as a repeat, and
        // the other member joins under its name.
        assertEquals(Arrays.asList("9000000005", "Dad"), texts(in(R.id.send_no_grid_view), R.id.send_no_textview));
    }

    @Test
    public void onPackOneTheTextCarriesTheUsersNumberAndOtherScriptsGoAsUnicode() throws Exception {
        signIn(1);
        openChatWith("9000000001");
        type(in(R.id.msg_edit_tv), "नमस्ते");
        tap(in(R.id.send_sms_btn));
        // Stdout is swapped for a UTF-8 buffer only while the alarm fires, so the backend's log
        // line can be searched; finally restores the console even if the wait fails.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            fireAlarm();
            waitUntil(() -> backend.sentSms.size() == 1);
        } finally {
            System.setOut(console);
        }
        // On pack 1 the backend records the recipient, then the text with the user's own number in
        // front of it.
        assertEquals("9000000001: 9876543210: नमस्ते", backend.sentSms.get(0));
        // Non-Latin text goes through the unicode send request.
        assertTrue(log.toString("UTF-8").contains("[backend] send_message_unicode "));
    }

    @Test
    public void aSendTheServerRefusesShowsItsMessage() throws Exception {
        signIn(2);
        backend.user(ME).remainSms = 1; // spent since the session was read
        open();
        tap(in(R.id.new_sms_btn));
        // Queues one message to two recipients; the alarm is what actually sends it.
        queueMessage("See you soon", "9000000001", "9000000002");
        fireAlarm();
        // The backend holds 1 SMS, but the queued message needs 2, one per recipient.
        String refusal = "Insufficient SMS balance: 1 left, 2 needed";
        waitUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.sentSms.isEmpty());
        // Every stored copy keeps send status 1 after the refusal.
        for (Message m : db.getMessageList()) assertEquals(1, m.getMsg_send_status());
    }
}
