/*
 * Checks the rules and failure paths the onboarding steps depend on, reusing OnboardingJobsTest's
 * helpers through static imports. Tests cover number validation and pack data carried into the
 * session at registration, OTP checks, SMS auto-fill and resend, and contact-permission gating.
 * They also cover routing after sync, contacts returned by the backend, which packs are offered
 * and how they are paid for, checksum verification, payment-info routing, and the profile form's
 * ordered checks and picture sources. Each test prepares session and stub backend state, acts
 * through real views or direct calls, then asserts dialogs, toasts, stored rows or started
 * screens. Negative checks flush the main looper instead of waiting, since there is nothing to
 * wait for.
 */
package com.lorbevo.activity;

import static com.lorbevo.activity.OnboardingJobsTest.PHONE;
import static com.lorbevo.activity.OnboardingJobsTest.dialogAfter;
import static com.lorbevo.activity.OnboardingJobsTest.grant;
import static com.lorbevo.activity.OnboardingJobsTest.launch;
import static com.lorbevo.activity.OnboardingJobsTest.message;
import static com.lorbevo.activity.OnboardingJobsTest.next;
import static com.lorbevo.activity.OnboardingJobsTest.storedNumbers;
import static com.lorbevo.activity.OnboardingJobsTest.tapRow;
import static com.lorbevo.activity.OnboardingJobsTest.today;
import static com.lorbevo.activity.OnboardingJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.DeviceContacts;
import com.lorbevo.bean.Contact;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.paytm.CheckSumServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the onboarding jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingRulesTest extends BackendTestSupport {

    /**
     * Registers the number without verifying it, so an OTP exists and the user is still
     * unverified.
     */
    private void addNo(String phone) throws Exception {
        post(Map.of("request", "add_no", "user_type", "1", "user_phone_number", phone, "user_device_token", "t"));
    }

    private void idle() {
        // Runs every task queued on the main looper. A later "nothing happened" assertion is
        // meaningful only once pending work has had its chance to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- number entry ----

    @Test
    public void numberEntryRefusesNumbersThatAreNotTenDigitsAndSendsNothing() throws Exception {
        EnterMobileNoActivity entry = launch(EnterMobileNoActivity.class);
        // Each input is refused with the same message: empty, five digits, eleven digits, a space
        // inside ten characters, and a plus-prefixed number.
        for (String bad : new String[]{"", "98765", "98765432101", "98765 4321", "+919876543"}) {
            type(entry, R.id.mobile_no_edit_tv, bad);
            assertEquals("Please enter valid mobile no.",
                    message(dialogAfter(() -> entry.findViewById(R.id.btn).performClick())));
        }
        // After flushing queued work, the empty users map and the missing screen start show no
        // request was sent for any bad input.
        idle();
        assertTrue(backend.users.isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void aNumberWithAPackBringsThePackIntoTheSession() throws Exception {
        int id = registerVerifiedUser(PHONE);
        // Pack 2 is bought before the number is entered again. Registration then loads that pack
        // into the session: its name, 500 of 500 SMS, 99.0, 30 days, and today as the subscription
        // date.
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", "2", "payment_data", "txn"));
        EnterMobileNoActivity entry = launch(EnterMobileNoActivity.class);
        type(entry, R.id.mobile_no_edit_tv, PHONE);
        entry.findViewById(R.id.btn).performClick();
        assertEquals(VarifyMobileNoActivity.class.getName(), next(entry));
        SessionManager s = session();
        assertEquals(2, s.getPackId());
        assertEquals("Starter", s.getPackName());
        assertEquals(500, s.getTotalRemaingSms());
        assertEquals(500, s.getTotalSms());
        assertEquals(99.0, s.getPackAmount(), 0);
        assertEquals(30, s.getPackSubscriptionDays());
        assertEquals(today(0), s.getSubscriptionTime());
    }

    // ---- verification ----

    @Test
    public void verificationShowsItsOwnDialogsAndTheServersMessage() throws Exception {
        addNo(PHONE);
        session().setMobileNo(PHONE);
        VarifyMobileNoActivity verify = launch(VarifyMobileNoActivity.class);
        String otp = backend.otpOf(PHONE);
        // Chooses a four-digit code guaranteed to differ from the real OTP, so the last case
        // passes the local length checks and gets the server's "Invalid OTP".
        String wrong = otp.equals("1111") ? "2222" : "1111";
        String[][] cases = {{"", "Please enter varification code"},
                {"123", "Varification code length should be in 4 character"},
                {"12345", "Varification code length should be in 4 character"},
                {wrong, "Invalid OTP"}};
        // The empty code and the 3- and 5-character codes are caught by the screen's own dialogs;
        // only the four-digit wrong code reaches the server.
        for (String[] c : cases) {
            type(verify, R.id.verify_code_edit_text, c[0]);
            assertEquals(c[1], message(dialogAfter(() -> verify.findViewById(R.id.verify_btn).performClick())));
        }
        // Neither the backend nor the session marks the number verified after any of these
        // failures.
        assertFalse(backend.user(PHONE).verified);
        assertFalse(session().isNoVerify());
    }

    @Test
    public void incomingOtpSmsFillsInAndSubmitsTheCode() throws Exception {
        addNo(PHONE);
        session().setMobileNo(PHONE);
        VarifyMobileNoActivity verify = launch(VarifyMobileNoActivity.class);
        String otp = backend.otpOf(PHONE);
        // The broadcast carries the code inside an SMS text. The screen fills the field and
        // submits it without a click, which is why the dialog follows the broadcast alone.
        Intent sms = incomingSms("Your OTP is: " + otp);
        assertEquals("Mobile number verified",
                message(dialogAfter(() -> RuntimeEnvironment.getApplication().sendBroadcast(sms))));
        assertEquals(otp, ((TextView) verify.findViewById(R.id.verify_code_edit_text)).getText().toString());
        assertTrue(backend.user(PHONE).verified);
    }

    @Test
    public void resendAsksForANewCodeAndShowsTheServersMessage() throws Exception {
        addNo(PHONE);
        session().setMobileNo(PHONE);
        VarifyMobileNoActivity verify = launch(VarifyMobileNoActivity.class);
        verify.findViewById(R.id.resend_verify_code).performClick();
        // Resend reports through a toast, not a dialog. Two SMS are recorded in total: one from
        // addNo and one from the resend.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP sent to " + PHONE, ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.sentSms.size());
    }

    // ---- contact sync ----

    @Test
    public void contactSyncWithoutContactPermissionsStartsNothing() throws Exception {
        DeviceContacts.install(new String[]{"1", "Asha", "9876543210"});
        // Only READ_CONTACTS is granted, so the screen requests WRITE_CONTACTS alone.
        grant(Manifest.permission.READ_CONTACTS);
        OptimizeScreenActivity sync = launch(OptimizeScreenActivity.class);
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS},
                shadowOf(sync).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action. The null that follows shows no other screen was opened, and
        // no contacts are stored.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sync).getNextStartedActivity().getAction());
        assertNull(shadowOf(sync).getNextStartedActivity());
        assertTrue(storedNumbers().isEmpty());
    }

    @Test
    public void afterSyncAnExpiredPackGoesToPacksNoCityToProfileElseDashboard() throws Exception {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        SessionManager s = session();
        // Ten SMS remain on a 30-day pack. A purchase 31 days ago has expired and leads to packs,
        // while 29 days ago is still active; with no city id that leads to the profile, and with a
        // city id to the dashboard.
        s.setTotalRemaingSms(10);
        s.setPackSubscriptionDays(30);
        s.setSubscriptionTime(today(-31));
        // Each launch is a new screen reading the same session, so only the session changes
        // between the three cases.
        assertEquals(PackListActivity.class.getName(), next(launch(OptimizeScreenActivity.class)));
        s.setSubscriptionTime(today(-29));
        assertEquals(UserProfileActivityLayout.class.getName(), next(launch(OptimizeScreenActivity.class)));
        s.setCityId("1");
        assertEquals(DashBoardActivity.class.getName(), next(launch(OptimizeScreenActivity.class)));
    }

    @Test
    public void sendDataOnServerStoresTheContactsTheBackendReturns() throws Exception {
        int owner = registerVerifiedUser(PHONE);
        int friend = registerVerifiedUser("9812345678");
        session().setUserId(owner);
        session().setTotalRemaingSms(0);
        // create() alone leaves out start and resume, and the test hands the contact array to
        // sendDataOnServer itself.
        OptimizeScreenActivity sync = Robolectric.buildActivity(OptimizeScreenActivity.class).create().get();
        sync.sendDataOnServer(new JSONArray().put(new JSONObject().put("name", "Ravi").put("no", "9812345678"))
                .put(new JSONObject().put("name", "Meena").put("no", "9123456789")));
        assertEquals(PackListActivity.class.getName(), next(sync));
        // The backend stores the owner's contacts in the order they were sent.
        assertEquals(List.of("9812345678", "9123456789"), new ArrayList<>(backend.user(PHONE).contacts.keySet()));
        List<String> rows = new ArrayList<>();
        for (Contact c : new Sqllite(sync).getUserList()) rows.add(c.getUserName() + " " + c.getContactNo() + " " + c.getUserId());
        // A stored contact whose number belongs to a registered user carries that user's id. An
        // unknown number gets 0.
        assertEquals(List.of("Ravi 9812345678 " + friend, "Meena 9123456789 0"), rows);
    }

    // ---- packs ----

    private RecyclerView packList(PackListActivity packs) throws InterruptedException {
        RecyclerView list = packs.findViewById(R.id.pack_list_layout);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void aUserWithAPackIsNotOfferedTheFreePack() throws Exception {
        session().setUserId(registerVerifiedUser(PHONE));
        session().setPackId(2);
        PackListActivity packs = launch(PackListActivity.class);
        // A user already holding pack 2 is offered three packs, and none of them is the free pack
        // with id 1.
        assertEquals(3, packList(packs).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) assertTrue(packs.packArrayList.get(i).getPackId() != 1);
    }

    @Test
    public void freePackOpenedForAResultReturnsOk() throws Exception {
        session().setUserId(registerVerifiedUser(PHONE));
        // With the "status" extra set to true, buying the free pack finishes the screen with
        // RESULT_OK instead of opening payment info.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackListActivity.class).putExtra("status", true);
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();
        tapRow(packList(packs), 0, R.id.pack_name_item);
        waitUntil(packs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(packs).getResultCode());
        assertNull(shadowOf(packs).getNextStartedActivity());
        assertEquals(1, backend.orders.size());
    }

    @Test
    public void paidPackGoesToBillingWhichAnswersUnpaidAndNothingIsPurchased() throws Exception {
        session().setUserId(registerVerifiedUser(PHONE));
        PackListActivity packs = launch(PackListActivity.class);
        // Position 1 is a paid pack. Billing answers with a "Payment not available" toast, and
        // after flushing no order exists, the session pack stays 0 and no screen opens.
        tapRow(packList(packs), 1, R.id.pack_name_item);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment not available"));
        idle();
        assertTrue(backend.orders.isEmpty());
        assertEquals(0, session().getPackId());
        assertNull(shadowOf(packs).getNextStartedActivity());
    }

    @Test
    public void checksumVerifiesOnlyTheParametersAndKeyItWasMadeFrom() throws Exception {
        CheckSumServiceHelper helper = CheckSumServiceHelper.getCheckSumServiceHelper();
        TreeMap<String, String> params = new TreeMap<>(Map.of("MID", "m", "ORDER_ID", "o1", "TXN_AMOUNT", "99"));
        // The checksum is made from the key and the sorted parameters. Verification passes even
        // with CHECKSUMHASH added to the map, but fails under a different key or once TXN_AMOUNT
        // changes from 99 to 1.
        String sum = helper.genrateCheckSum("key", params);
        params.put("CHECKSUMHASH", sum);
        assertTrue(helper.verifycheckSum("key", params, sum));
        assertFalse(helper.verifycheckSum("other", params, sum));
        params.put("TXN_AMOUNT", "1");
        assertFalse(helper.verifycheckSum("key", params, sum));
    }

    // ---- payment info ----

    @Test
    public void paymentInfoWithAStoredCityLeadsToTheDashboard() throws Exception {
        // A stored city id makes the button skip the profile and go to the dashboard.
        session().setCityId("1");
        PaymentInfoActivity info = launch(PaymentInfoActivity.class);
        info.findViewById(R.id.purched_pack_btn).performClick();
        assertEquals(DashBoardActivity.class.getName(), next(info));
    }

    // ---- profile ----

    @Test
    public void profileChecksRunInOrderAndTheSenderIdOnlyForAPaidPack() throws Exception {
        session().setUserId(registerVerifiedUser(PHONE));
        session().setPackId(2);
        UserProfileActivityLayout profile = launch(UserProfileActivityLayout.class);
        // Each step types one value, or nothing when the value is null, and submits. The expected
        // message is the next unmet check, which pins the order: picture, name, mobile present,
        // mobile valid, email present, email valid, address, sender id length, sender id letters.
        // A single space counts as no name, and filling the city field satisfies the address
        // check.
        Object[][] steps = {
                {0, null, "Please select profile picture from gallry or camera."},
                {R.id.user_full_name_edit_tv, " ", "Please enter user name"},
                {R.id.user_full_name_edit_tv, "Asha Rao", "Please enter mobile no"},
                {R.id.mobile_no_edit_tv, "98765", "Please enter valid mobile no"},
                {R.id.mobile_no_edit_tv, PHONE, "Please enter email address"},
                {R.id.user_email_edit_tv, "asha@", "Please enter valid email address"},
                {R.id.user_email_edit_tv, "asha@example.com", "Please enter address"},
                {R.id.user_city_edit_tv, "Pune", "Sender Id should be 6 alfabet chracter"},
                {R.id.sender_msg_edit_tv, "ABC1EF", "Sender Id should be contail only alfabet chracter"}};
        for (Object[] step : steps) {
            if (step[1] != null) type(profile, (int) step[0], (String) step[1]);
            assertEquals(step[2], message(dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick())));
            // A picture URL is placed in the session after every submit, so all steps after the
            // first get past the picture check.
            session().setUserProfilePic("http://127.0.0.1/p.jpg");
        }
        // Pack 1 is the free pack, so the sender id "ABC1EF", which holds a digit, no longer
        // blocks the submit.
        session().setPackId(1);
        assertEquals("Profile updated", message(dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick())));
        session().setUserId(999); // refused by the server: its msg is shown
        session().setUserProfilePic("http://127.0.0.1/p.jpg");
        assertEquals("Unknown user", message(dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick())));
    }

    @Test
    public void aNameOfThreeWordsKeepsTheLaterWordsAsTheLastName() throws Exception {
        SessionManager s = session();
        s.setUserId(registerVerifiedUser(PHONE));
        s.setPackId(1);
        s.setUserProfilePic("http://127.0.0.1/p.jpg");
        UserProfileActivityLayout profile = launch(UserProfileActivityLayout.class);
        // The first word becomes the first name and every later word stays in the last name, so
        // "Devi Rao" goes to the backend while the session keeps the full name.
        type(profile, R.id.user_full_name_edit_tv, "Asha Devi Rao");
        type(profile, R.id.mobile_no_edit_tv, PHONE);
        type(profile, R.id.user_email_edit_tv, "asha@example.com");
        type(profile, R.id.user_city_edit_tv, "Pune");
        assertEquals("Profile updated", message(dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick())));
        assertEquals("Devi Rao", backend.user(PHONE).lastname);
        assertEquals("Asha Devi Rao", s.getUsername());
    }

    @Test
    public void galleryPictureIsSavedAndSentAsUserPic() throws Exception {
        SessionManager s = session();
        s.setUserId(registerVerifiedUser(PHONE));
        s.setPackId(1);
        s.setUsername("Asha Rao");
        s.setMobileNo(PHONE);
        s.setEmailAddrss("asha@example.com");
        // City id 7 is already in the session, and once the city list loads the field shows its
        // name, Pune.
        s.setCityId("7");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivityLayout profile = launch(UserProfileActivityLayout.class);
        waitUntil(() -> !profile.cityArrayList.isEmpty());
        assertEquals("Pune", ((TextView) profile.findViewById(R.id.user_city_edit_tv)).getText().toString());

        // A real PNG file is written so the gallery result points at a readable image.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.edit_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null); // a result without data is ignored
        // A result without data leaves destinationFile null, so nothing was saved from it.
        assertNull(profile.destinationFile);
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals("Profile updated", message(dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick())));
        // The uploaded bytes match the saved file, and the session's picture URL ends with
        // "/uploads/" plus the name the backend stored.
        assertArrayEquals(Files.readAllBytes(profile.destinationFile.toPath()), backend.uploads.values().iterator().next());
        assertTrue(s.getUserProfilePic().endsWith("/uploads/" + backend.user(PHONE).pic));
    }
}
