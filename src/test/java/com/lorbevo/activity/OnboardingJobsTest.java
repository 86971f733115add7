/*
 * Drives each onboarding screen under Robolectric from a fresh launch, then checks where it leads:
 * intro to number entry, registration to verification, OTP to contact sync, contact sync to the
 * pack list, the free pack to payment info, payment info to the profile, and a saved profile to
 * the dashboard. Each test first sets up the session and the stub backend. It then works the real
 * views and asserts the next started screen along with what was written to the session, the
 * backend or the local database. The static helpers are also statically imported by
 * OnboardingRulesTest, so changing one of their signatures changes both test classes.
 */
package com.lorbevo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.DeviceContacts;
import com.lorbevo.bean.Contact;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The onboarding jobs, each from its start: real screens, real views, the backend of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest extends BackendTestSupport {
    /**
     * Ten digits, the only length number entry accepts; the rules test shows shorter, longer,
     * spaced and plus-prefixed inputs being refused.
     */
    static final String PHONE = "9876543210";

    // ---- helpers shared with OnboardingRulesTest ----

    static <T extends Activity> T launch(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so views exist and
        // any resume-time work has been started before the test touches anything.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * setText still notifies any TextWatcher on the field, so typing this way also drives search
     * filters that listen for text changes.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The screen the activity opens next (waiting for the requests it started). */
    static String next(Activity a) throws InterruptedException {
        // The next screen is usually opened after an asynchronous request answers, so the helper
        // has to wait. peek leaves the intent queued, and get then consumes it; a second
        // getNextStartedActivity returning null therefore proves exactly one screen was started.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the action and returns the message dialog it leads to (progress dialogs aside). */
    static AlertDialog dialogAfter(Runnable action) throws InterruptedException {
        // The dialog already showing is remembered so an earlier message is never taken for the
        // new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so without this check the wait would end on the
            // spinner shown while the request is still running.
            return d != before && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Shifts today's date by plusDays and formats it as yyyy-MM-dd, the form compared against the
     * session's subscription time. For example, today(-5) is the date five days back, which with a
     * 30-day pack gives 25 remaining days.
     */
    static String today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Lays the list out as the screen would and taps the row's view. */
    static void tapRow(RecyclerView list, int position, int viewId) {
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null. The fixed 1080 by 4000 size is large
        // enough for the rows these tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    static List<String> storedNumbers() {
        List<String> numbers = new ArrayList<>();
        // Collects the contact number of every row the local database returns, keeping the order
        // of getUserList.
        for (Contact c : new Sqllite(RuntimeEnvironment.getApplication()).getUserList()) numbers.add(c.getContactNo());
        return numbers;
    }

    static void grant(String... permissions) {
        // Permissions are granted application-wide before launch, so the screen's permission
        // checks pass and it does not ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // ---- the jobs ----

    @Test
    public void introButtonOpensNumberEntryAndFinishes() throws Exception {
        UserInfoActivity intro = launch(UserInfoActivity.class);
        intro.findViewById(R.id.send_sms_tv).performClick();
        assertEquals(EnterMobileNoActivity.class.getName(), next(intro));
        // The intro screen finishes itself after it starts number entry.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void enteredNumberIsRegisteredAndLeadsToVerification() throws Exception {
        EnterMobileNoActivity entry = launch(EnterMobileNoActivity.class);
        type(entry, R.id.mobile_no_edit_tv, PHONE);
        entry.findViewById(R.id.btn).performClick();
        assertEquals(VarifyMobileNoActivity.class.getName(), next(entry));
        // The session user id must equal the id the backend assigned. A brand-new number starts
        // with pack 0 and 0 remaining SMS.
        assertEquals(backend.user(PHONE).id, session().getUserId());
        assertEquals(PHONE, session().getMobileNo());
        assertEquals(0, session().getPackId());
        assertEquals(0, session().getTotalRemaingSms());
        // The recorded SMS begins with the entered number, which shows the OTP went to that
        // number.
        assertTrue(backend.sentSms.get(0).startsWith(PHONE + ": Your OTP is: "));
    }

    @Test
    public void printedOtpVerifiesTheNumberAndOkOpensContactSync() throws Exception {
        // Registers the number straight through the backend so an OTP exists before the
        // verification screen opens. The same number is put in the session, which the screen works
        // from.
        post(Map.of("request", "add_no", "user_type", "1", "user_phone_number", PHONE, "user_device_token", "t"));
        session().setMobileNo(PHONE);
        VarifyMobileNoActivity verify = launch(VarifyMobileNoActivity.class);
        String printed = backend.sentSms.get(backend.sentSms.size() - 1);
        // The newest SMS carries the current code, and its last four characters are used as the
        // OTP, the same four-character length verification demands.
        type(verify, R.id.verify_code_edit_text, printed.substring(printed.length() - 4));
        AlertDialog done = dialogAfter(() -> verify.findViewById(R.id.verify_btn).performClick());
        assertEquals("Mobile number verified", message(done));
        assertTrue(backend.user(PHONE).verified);
        // The screen only moves on after OK is tapped, so next() is checked after the click; the
        // session's verified flag is also set by then.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OptimizeScreenActivity.class.getName(), next(verify));
        assertTrue(session().isNoVerify());
    }

    @Test
    public void contactSyncStoresCleanedMobileNumbersShowsProgressAndRoutes() throws Exception {
        // Five contacts cover the cleaning rules. "+91 98765-43210" loses its prefix and
        // punctuation and becomes 9876543210. "(600) 000 0000" becomes 6000000000 and is kept,
        // while 5999999999 is dropped. "99999 99999" becomes 9999999999, and the contact with no
        // phone adds nothing.
        DeviceContacts.install(new String[]{"1", "Asha", "+91 98765-43210"}, new String[]{"2", "Ravi", "(600) 000 0000"},
                new String[]{"3", "Low", "5999999999"}, new String[]{"4", "High", "99999 99999"},
                new String[]{"5", "No phone", null});
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Zero remaining SMS routes the finished sync to the pack list.
        session().setTotalRemaingSms(0);
        OptimizeScreenActivity sync = launch(OptimizeScreenActivity.class);
        assertEquals(PackListActivity.class.getName(), next(sync));
        assertEquals(List.of("9876543210", "6000000000", "9999999999"), storedNumbers());
        // The progress bar ends at 80, and the label shows the same value with a percent sign.
        assertEquals(80, ((ProgressBar) sync.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals("80%", ((TextView) sync.findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void contactSyncRunsOnceWhenTheScreenResumesAgainOrIsRecreated() throws Exception {
        DeviceContacts.install(new String[]{"1", "Asha", "9876543210"});
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        session().setTotalRemaingSms(0);
        List<Runnable> scans = new ArrayList<>();
        // Every AsyncTask the screen submits is captured instead of run, so pause, resume and
        // recreate all happen before any scan executes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<OptimizeScreenActivity> c = Robolectric.buildActivity(OptimizeScreenActivity.class).setup();
        c.pause().resume().recreate();
        // Running all captured tasks afterwards must start the pack list once; the null on the
        // following line proves no second screen start came from the extra lifecycle passes.
        scans.forEach(Runnable::run);
        assertEquals(PackListActivity.class.getName(), next(c.get()));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void freePackIsPurchasedRefreshedAndShownInPaymentInfo() throws Exception {
        // registerVerifiedUser returns the backend id, which is placed in the session because the
        // pack purchase is made for that user.
        session().setUserId(registerVerifiedUser(PHONE));
        PackListActivity packs = launch(PackListActivity.class);
        RecyclerView list = packs.findViewById(R.id.pack_list_layout);
        waitUntil(() -> list.getAdapter() != null);
        // A user without a pack sees four packs, with the free pack first at position 0. The rules
        // test shows three once a pack is held.
        assertEquals(4, list.getAdapter().getItemCount());
        tapRow(list, 0, R.id.pack_name_item);
        assertEquals(PaymentInfoActivity.class.getName(), next(packs));
        // One order for pack 1 is recorded. The refreshed session then holds the free pack's name,
        // its 20 SMS and today's date as the subscription time.
        assertEquals(1, backend.orders.size());
        assertEquals(1, backend.orders.get(0).packId);
        assertEquals(1, session().getPackId());
        assertEquals("Free Trial", session().getPackName());
        assertEquals(20, session().getTotalRemaingSms());
        assertEquals(today(0), session().getSubscriptionTime());
        assertTrue(packs.isFinishing());
    }

    @Test
    public void paymentInfoShowsThePackFromTheSessionAndLeadsToTheProfile() throws Exception {
        SessionManager s = session();
        s.setPackName("Starter");
        s.setSubscriptionTime(today(-5));
        s.setPackSubscriptionDays(30);
        // 480 remaining out of 500, with a purchase five days ago on a 30-day pack, so the screen
        // should show 30 total days and 25 remaining.
        s.setTotalRemaingSms(480);
        s.setTotalSms(500);
        s.setPackAmount(99);
        PaymentInfoActivity info = launch(PaymentInfoActivity.class);
        int[] ids = {R.id.pack_name_tv, R.id.order_date_tv, R.id.total_days_tv, R.id.remaing_days_tv,
                R.id.remaing_sms_tv, R.id.total_sms_tv, R.id.amount_tv};
        // The amount is stored as a double, which is why 99 is shown as "Rs. 99.0".
        String[] shown = {"Starter", today(-5), "30", "25", "480", "500", "Rs. 99.0"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        }
        // No city id is in the session, so the button leads to the profile; with a city it goes to
        // the dashboard instead.
        info.findViewById(R.id.purched_pack_btn).performClick();
        assertEquals(UserProfileActivityLayout.class.getName(), next(info));
    }

    @Test
    public void profileWithCityFromSearchAndCameraPictureIsSavedAndOkOpensDashboard() throws Exception {
        session().setUserId(registerVerifiedUser(PHONE));
        session().setMobileNo(PHONE);
        // Pack 2 is paid, so submitting requires a valid six-letter sender id.
        session().setPackId(2);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivityLayout profile = launch(UserProfileActivityLayout.class);
        // Cities arrive from the backend asynchronously, and the search dialog would be empty
        // before they do.
        waitUntil(() -> !profile.cityArrayList.isEmpty());

        profile.findViewById(R.id.user_city_edit_tv).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ((TextView) cities.findViewById(R.id.serach_edit_text)).setText("pun");
        RecyclerView cityList = cities.findViewById(R.id.city_recycle_view);
        assertEquals(1, cityList.getAdapter().getItemCount());
        tapRow(cityList, 0, R.id.city_name_tv);
        assertEquals("Pune", ((TextView) profile.findViewById(R.id.user_city_edit_tv)).getText().toString());
        profile.findViewById(R.id.user_city_edit_tv).performClick(); // reopened: every city again
        assertEquals(10, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.city_recycle_view)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().cancel();

        profile.findViewById(R.id.edit_btn).performClick();
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the picture chooser starts the camera for a result. The reply imitates a
        // camera thumbnail carried as a Bitmap under "data".
        choices.performItemClick(null, 0, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, photo);

        type(profile, R.id.user_full_name_edit_tv, "Asha Rao");
        type(profile, R.id.user_email_edit_tv, "asha@example.com");
        type(profile, R.id.sender_msg_edit_tv, "ASHARO");
        AlertDialog done = dialogAfter(() -> profile.findViewById(R.id.submit_btn).performClick());
        assertEquals("Profile updated", message(done));
        // The uploaded bytes must equal the file written to destinationFile, which shows the
        // camera bitmap was saved to that file before upload.
        assertArrayEquals(Files.readAllBytes(profile.destinationFile.toPath()), backend.uploads.values().iterator().next());
        SessionManager s = session();
        assertEquals("Asha Rao", s.getUsername());
        assertEquals("asha@example.com", s.getEmailAddrss());
        // The stub backend lists Pune under city id 7, and the session keeps both the id and the
        // name.
        assertEquals("7", s.getCityId());
        assertEquals("Pune", s.getCity());
        assertEquals("ASHARO", s.getGeneralText());
        // The session's picture URL ends with the file name the backend recorded for the user.
        assertTrue(s.getUserProfilePic().endsWith(backend.user(PHONE).pic));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DashBoardActivity.class.getName(), next(profile));
    }
}
