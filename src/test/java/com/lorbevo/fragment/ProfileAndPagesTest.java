/*
 * Robolectric checks of the profile editor, payment status and static pages reached from the
 * dashboard menu. Each test registers a user on the backend stub, records a pack purchase and
 * signs in through DashboardJobsTest helpers. It then walks the current screen fragment through
 * typing and taps, reading its fields back. Profile tests follow the validation chain and the city
 * picker, then send a gallery picture, and assert what the backend stored and what the menu header
 * shows. Payment tests compare the pack fields before and after a purchase, and the page test
 * walks six menu entries in turn.
 */
package com.lorbevo.fragment;

import static com.lorbevo.activity.DashboardJobsTest.buyBusinessPack;
import static com.lorbevo.activity.DashboardJobsTest.loaded;
import static com.lorbevo.activity.DashboardJobsTest.openDashboard;
import static com.lorbevo.activity.DashboardJobsTest.screen;
import static com.lorbevo.activity.DashboardJobsTest.signedIn;
import static com.lorbevo.activity.DashboardJobsTest.tapMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import com.Lorbevo.R;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.PackListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndPagesTest extends BackendTestSupport {

    /**
     * Set by open or by a test itself; every helper reads the current screen through it.
     */
    private DashBoardActivity dashboard;

    /** A user who bought the pack earlier opens the dashboard. */
    private void open(String packId) throws Exception {
        // Registers and verifies the number, records a purchase of the given pack, then signs in
        // with that id before the dashboard opens.
        int id = registerVerifiedUser("9876543210");
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", packId, "payment_data", "earlier"));
        signedIn(id, "9876543210", "");
        dashboard = openDashboard();
    }

    private String text(int id) {
        // Reads from the fragment the dashboard currently shows, so it follows whichever menu page
        // was last opened.
        return ((TextView) screen(dashboard).getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen(dashboard).getView().findViewById(id)).setText(value);
    }

    /** Taps the profile's tick and returns the message of the dialog it shows. */
    private String submit() throws Exception {
        // Keeps the latest dialog so the wait below detects a new one by identity; without it, an
        // earlier submit's dialog would end the wait at once and its stale message would be
        // returned.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen(dashboard).getView().findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Backend.User user() {
        // Looks the account up by phone number, so it still finds it after a test changes the
        // session's user id.
        return backend.user("9876543210");
    }

    @Test
    public void manageProfileUpdatesTheProfileAndRefreshesTheMenu() throws Exception {
        open("2");
        assertEquals("Manage Profile", tapMenu(dashboard, 5));
        assertEquals("Edit Profile", dashboard.headerTitleTv.getText().toString());
        waitUntil(() -> text(R.id.user_city_edit_tv).equals("Jaipur")); // the saved city, named from get_city
        assertEquals("Asha Rao", text(R.id.user_full_name_edit_tv));
        assertEquals("9876543210", text(R.id.mobile_no_edit_tv));
        assertEquals("asha@example.com", text(R.id.user_email_edit_tv));

        // city picker: search is case-insensitive, the tap picks from the filtered list
        screen(dashboard).getView().findViewById(R.id.user_city_edit_tv).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        RecyclerView list = cities.findViewById(R.id.city_recycle_view);
        // Ten cities are offered; typing "BAD" matches regardless of case and leaves two.
        assertEquals(10, list.getAdapter().getItemCount());
        ((EditText) cities.findViewById(R.id.serach_edit_text)).setText("BAD");
        assertEquals(2, list.getAdapter().getItemCount());
        // Lets the main looper run for 50 ms so the filtered list is laid out and position 1 has a
        // view holder to tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.city_name_tv).performClick();
        assertFalse(cities.isShowing());
        // Position 1 of the filtered list is the second match, and its name fills the city field.
        assertEquals("Ahmedabad", text(R.id.user_city_edit_tv));
        screen(dashboard).getView().findViewById(R.id.user_city_edit_tv).performClick(); // reopened: every city again
        assertEquals(10, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.city_recycle_view)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().cancel();

        // picture from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen(dashboard).getView().findViewById(R.id.edit_btn).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1); // Choose from Library
        ShadowActivity.IntentForResult gallery = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(dashboard).receiveResult(gallery.intent, Activity.RESULT_OK, null); // a result without data is ignored
        // No file is produced from an empty result, so no picture is pending.
        assertNull(((UserProfileFragment) screen(dashboard)).destinationFile);
        screen(dashboard).getView().findViewById(R.id.edit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        gallery = shadowOf(dashboard).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        // Writes a real PNG into the temp file so the fragment has an image to decode and
        // re-encode.
        Files.write(photo.toPath(), Files.readAllBytes(Paths.get("stubs/backend/data/ads/ad.png")));
        shadowOf(dashboard).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        type(R.id.user_full_name_edit_tv, "Asha Verma");
        type(R.id.user_email_edit_tv, "asha.verma@example.com");
        type(R.id.sender_msg_edit_tv, "ASHAVM");
        // The menu avatar has not loaded yet; the wait after submit shows the update loads it.
        assertFalse(loaded(dashboard.userImageView));
        assertEquals("Profile updated", submit());

        assertEquals("Asha", user().firstname);
        assertEquals("Verma", user().lastname);
        assertEquals("asha.verma@example.com", user().email);
        // The server stores the chosen city as "8", not by its name.
        assertEquals("8", user().city);
        assertEquals("ASHAVM", user().senderId);
        // the picked picture, re-encoded as JPEG, went up as user_pic
        assertArrayEquals(Files.readAllBytes(((UserProfileFragment) screen(dashboard)).destinationFile.toPath()),
                backend.uploads.get(user().pic));
        // The menu header takes the full typed name, while the server splits it.
        assertEquals("Asha Verma", dashboard.userNameTv.getText().toString());
        waitUntil(() -> loaded(dashboard.userImageView));
        // The session keeps the city's name, unlike the id the server holds.
        assertEquals("Ahmedabad", session().getCity());
    }

    @Test
    public void profileChecksRunInOrderAndStopBeforeTheRequest() throws Exception {
        open("2");
        tapMenu(dashboard, 5);
        waitUntil(() -> text(R.id.user_city_edit_tv).equals("Jaipur"));
        // Every field is cleared so each submit shows the first check still failing; the checks
        // run name, mobile, valid mobile, email, valid email, city, then sender id.
        type(R.id.user_full_name_edit_tv, "");
        type(R.id.mobile_no_edit_tv, "");
        type(R.id.user_email_edit_tv, "");
        type(R.id.user_city_edit_tv, "");
        // "ABCDE" has five letters, so the length rule fails before the letters-only rule is
        // reached.
        type(R.id.sender_msg_edit_tv, "ABCDE");
        assertEquals("Please enter user name", submit());
        type(R.id.user_full_name_edit_tv, "Asha Rao");
        assertEquals("Please enter mobile no", submit());
        type(R.id.mobile_no_edit_tv, "98765");
        // Five digits fail as a mobile number once the field is no longer empty.
        assertEquals("Please enter valid mobile no", submit());
        type(R.id.mobile_no_edit_tv, "9876543210");
        assertEquals("Please enter email address", submit());
        type(R.id.user_email_edit_tv, "asha@");
        assertEquals("Please enter valid email address", submit());
        type(R.id.user_email_edit_tv, "asha@example.com");
        assertEquals("Please enter address", submit());
        type(R.id.user_city_edit_tv, "Jaipur");
        assertEquals("Sender Id should be 6 alfabet chracter", submit());
        // Six characters now, but one is a digit, so the letters-only rule fails.
        type(R.id.sender_msg_edit_tv, "ABC1EF");
        assertEquals("Sender Id should be contail only alfabet chracter", submit());
        assertEquals("", user().firstname); // nothing reached the server
    }

    @Test
    public void freePackHidesTheSenderIdAndSkipsItsChecks() throws Exception {
        open("1");
        tapMenu(dashboard, 5);
        waitUntil(() -> text(R.id.user_city_edit_tv).equals("Jaipur"));
        // On pack "1" the sender id field is GONE, and the checks skip it, so an empty sender id
        // still passes.
        assertEquals(View.GONE, screen(dashboard).getView().findViewById(R.id.sender_msg_edit_tv).getVisibility());
        type(R.id.user_full_name_edit_tv, "Asha");
        assertEquals("Profile updated", submit());
        assertEquals("Asha", user().firstname);
        // A one-word name leaves the last name empty.
        assertEquals("", user().lastname);
        // The city was left untouched, so it keeps the stored "9" shown as the saved city.
        assertEquals("9", user().city);
    }

    @Test
    public void aNameOfThreeWordsKeepsTheLaterWordsAsTheLastName() throws Exception {
        open("1");
        tapMenu(dashboard, 5);
        waitUntil(() -> text(R.id.user_city_edit_tv).equals("Jaipur"));
        type(R.id.user_full_name_edit_tv, "Asha Devi Rao");
        assertEquals("Profile updated", submit());
        // Only the first word becomes the first name; the remaining two words together become the
        // last name.
        assertEquals("Devi Rao", user().lastname);
        assertEquals("Asha Devi Rao", dashboard.userNameTv.getText().toString());
    }

    @Test
    public void refusedUpdateShowsTheServerMessageAndKeepsTheMenu() throws Exception {
        open("2");
        tapMenu(dashboard, 5);
        waitUntil(() -> text(R.id.user_city_edit_tv).equals("Jaipur"));
        session().setUserId(999); // an account the server does not know
        type(R.id.user_full_name_edit_tv, "Asha Verma");
        type(R.id.sender_msg_edit_tv, "ASHAVM");
        assertEquals("Unknown user", submit());
        // A refused update leaves both the menu header and the session with the old name.
        assertEquals("Asha Rao", dashboard.userNameTv.getText().toString());
        assertEquals("Asha Rao", session().getUsername());
    }

    @Test
    public void paymentStatusShowsThePackAndAPurchaseRefreshesIt() throws Exception {
        open("2");
        assertEquals("Payment Status", tapMenu(dashboard, 6));
        assertEquals("Payment Info", dashboard.headerTitleTv.getText().toString());
        String today = LocalDate.now().toString();
        // Expected values in the order of ids below: pack name, order date, remaining days, total
        // days, remaining SMS, total SMS, amount.
        String[] starter = {"Starter", today, "30", "30", "500", "500", "Rs. 99.0"};
        int[] ids = {R.id.pack_name_tv, R.id.order_date_tv, R.id.remaing_days_tv, R.id.total_days_tv,
                R.id.remaing_sms_tv, R.id.total_sms_tv, R.id.amount_tv};
        for (int i = 0; i < ids.length; i++) assertEquals(starter[i], text(ids[i]));

        Intent packList = openPackList();
        // A cancelled result leaves the page on the pack already shown.
        shadowOf(dashboard).receiveResult(packList, Activity.RESULT_CANCELED, null); // left without buying
        assertEquals("Starter", text(R.id.pack_name_tv));

        // A purchase through the pack list reloads every field with the new pack's values, dated
        // today.
        buyBusinessPack(dashboard, openPackList());
        String[] business = {"Business", today, "90", "90", "2000", "2000", "Rs. 299.0"};
        for (int i = 0; i < ids.length; i++) assertEquals(business[i], text(ids[i]));
    }

    /**
     * Taps the purchase button and checks the dashboard launched the pack list with status true;
     * the caller feeds the returned intent back as a result.
     */
    private Intent openPackList() {
        screen(dashboard).getView().findViewById(R.id.purched_pack_btn).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(PackListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("status", false));
        return started;
    }

    @Test
    public void remainingDaysCountWholeDaysSinceTheOrder() throws Exception {
        int id = registerVerifiedUser("9876543210");
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", "2", "payment_data", "earlier"));
        // Moves the order date 12 days back before sign-in so the dashboard reads the older date
        // on first load.
        user().orderDate = LocalDate.now().minusDays(12).toString();
        signedIn(id, "9876543210", "");
        dashboard = openDashboard();
        tapMenu(dashboard, 6);
        // A 30-day pack ordered 12 days ago has 30 − 12 = 18 whole days left.
        assertEquals("18", text(R.id.remaing_days_tv));
        assertEquals("30", text(R.id.total_days_tv));
        // Validity ends at order date plus 30 days, which is today plus 18.
        assertEquals("Remaing Sms  500\nValidity " + LocalDate.now().plusDays(18), DashBoardActivity.smsStatusTv.getText().toString());
    }

    @Test
    public void staticPagesShowEachTheirOwnText() throws Exception {
        open("2");
        // Each row holds the menu label, the expected header title and the start of the body; the
        // last page keeps the header of the page before it.
        String[][] pages = {
                {"Contact Us", "Contact Us", "Just Sms \nA Venture of Corvane Digital Co"},
                {"About Us", "About Us", "If we talk about SMS marketing"},
                {"Terms & Condition", "Terms & Condition", "(a) User acknowledges"},
                {"Policy", "Policy", "This Privacy Policy sets out"},
                {"DISCLAIMER", "DISCLAIMER", "Corvane Digital Co website is created"},
                {"Cancellation & Refund Policy", "DISCLAIMER", "If you are not completely satisfied"}};
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < pages.length; i++) {
            // The six pages sit at menu positions 7 through 12 in this order.
            assertEquals(pages[i][0], tapMenu(dashboard, 7 + i));
            assertEquals(pages[i][1], dashboard.headerTitleTv.getText().toString());
            String body = text(R.id.disclaimer_tv);
            assertTrue(body, body.startsWith(pages[i][2]));
            texts.add(body);
            // Reopens the side menu and idles the looper so it is open before the next tap.
            dashboard.left_menu_icon_iv.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Six distinct bodies show that each page loads its own text rather than repeating an
        // earlier one.
        assertEquals(6, texts.size());
    }
}
