/*
 * Robolectric tests of the dashboard and the jobs around it: launching through the splash,
 * side-menu navigation and the header icon, recharging through the pack list, and the SMS library
 * tabs. They also cover recreation and restart, push notifications and the MainActivity layout.
 * Public static helpers for signing in, opening the dashboard, tapping menu rows and buying a pack
 * are shared with other tests. Each test first seeds a verified user and a purchase on the
 * in-process backend, then drives the screens. DashBoardActivity.smsStatusTv is static, so several
 * checks confirm it belongs to the live dashboard and is shown.
 */
package com.lorbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Lorbevo.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.MainActivity;
import com.lorbevo.database.SessionManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends BackendTestSupport {

    /** What number entry, OTP and the profile screen leave in the session (shared with ProfileAndPagesTest). */
    public static void signedIn(int userId, String phone, String picUrl) {
        // Writes through the session manager, so screens find a verified user without the sign-in
        // screens running.
        SessionManager s = session();
        s.setUserId(userId);
        s.setMobileNo(phone);
        s.setNoVerify(true);
        s.setCityId("9");
        s.setUsername("Asha Rao");
        s.setEmailAddrss("asha@example.com");
        s.setUserProfilePic(picUrl);
    }

    /** Launches the app as the user does: the splash fetches the pack and opens the dashboard. */
    public static DashBoardActivity openDashboard() throws Exception {
        // The splash fetches the pack over the network, so its next started activity appears only
        // after that background request.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A signed-in, verified user must be routed to the dashboard.
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so any extras it passes reach the dashboard.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        // Drains the work the dashboard posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Taps side-menu entry i (scrolled into view first); returns its title. */
    public static String tapMenu(DashBoardActivity dashboard, int i) {
        RecyclerView menu = dashboard.findViewById(R.id.side_menu_list_view);
        menu.scrollToPosition(i);
        // A short idleFor lets the scroll's layout pass run, so the row has a view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = menu.findViewHolderForAdapterPosition(i).itemView;
        row.performClick();
        // Idling runs whatever the click posted before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row.findViewById(R.id.menu_name_text_view)).getText().toString();
    }

    public static Fragment screen(DashBoardActivity dashboard) {
        // Returns the fragment contant_frame holds now; tests compare its simple class name.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.contant_frame);
    }

    /**
     * In the pack list opened with this intent, taps Business and pays for it, then hands the
     * list's answer back to the dashboard (shared with ProfileAndPagesTest).
     */
    public static void buyBusinessPack(DashBoardActivity dashboard, Intent opened) throws Exception {
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class, opened).setup().get();
        RecyclerView list = packs.findViewById(R.id.pack_list_layout);
        waitUntil(() -> list.getAdapter() != null);
        // Lets the pack rows lay out so that position 1 has a view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // the free pack is not offered to a user who has a pack: Starter, Business, Enterprise
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is Business in the Starter, Business, Enterprise order.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pack_name_item).performClick();
        Bundle paid = new Bundle();
        paid.putString("TXNID", "TXN42");
        packs.onTransactionResponse(paid); // the payment service's answer, which only a test can give
        // The pack list closes with RESULT_OK once the purchase that the response triggers is
        // done.
        waitUntil(packs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(packs).getResultCode());
        // The two activities are not linked here, so the result is fed to the dashboard's
        // onActivityResult with the same intent and null data.
        shadowOf(dashboard).receiveResult(opened, Activity.RESULT_OK, null);
    }

    /** True once Glide has put a downloaded picture in the view (after the placeholder's cross-fade). */
    public static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // During Glide's cross-fade the view holds a TransitionDrawable, with the placeholder at
        // layer 0 and the picture at layer 1.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        return d instanceof GlideDrawable;
    }

    private int userWithPack(String phone, String packId) throws Exception {
        int id = registerVerifiedUser(phone);
        // Records a purchase on the backend directly, so the user already has a pack before any
        // screen opens.
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", packId, "payment_data", "earlier"));
        return id;
    }

    /** The picture the left header icon shows (the code swaps it as the background). */
    private static int icon(DashBoardActivity dashboard) {
        assertNull(dashboard.left_menu_icon_iv.getDrawable());
        // getCreatedFromResId yields the drawable resource the background came from, such as
        // R.drawable.back_arrow.
        return shadowOf(dashboard.left_menu_icon_iv.getBackground()).getCreatedFromResId();
    }

    private String statusText() {
        // smsStatusTv is static on DashBoardActivity, so this reads the view last assigned by
        // whichever dashboard ran.
        return DashBoardActivity.smsStatusTv.getText().toString();
    }

    @Test
    public void dashboardOpensWithItsMenuAndEachEntryOpensItsScreen() throws Exception {
        // Serves an image file's bytes as the profile picture, so the header can load a real
        // picture.
        backend.uploads.put("asha.png", Files.readAllBytes(Paths.get("stubs/backend/data/ads/ad.png")));
        signedIn(userWithPack("9876543210", "2"), "9876543210",
                "http://127.0.0.1:" + backend.port() + "/uploads/asha.png");
        DashBoardActivity dashboard = openDashboard();

        // The side menu starts open on launch and lists thirteen entries.
        assertTrue(dashboard.slidingMenu.isDrawerOpen(GravityCompat.START));
        assertEquals(13, ((RecyclerView) dashboard.findViewById(R.id.side_menu_list_view)).getAdapter().getItemCount());
        assertEquals("Asha Rao", dashboard.userNameTv.getText().toString());
        assertEquals("9876543210", dashboard.userMobilenoTv.getText().toString());
        // The picture arrives through Glide in the background, so the test waits for it.
        waitUntil(() -> loaded(dashboard.userImageView));
        // Pack 2 gives 500 messages and 30 days from today; LocalDate prints as year-month-day,
        // the form the text must use.
        assertEquals("Remaing Sms  500\nValidity " + LocalDate.now().plusDays(30), statusText());
        assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility());
        assertEquals("DashBoard", dashboard.headerTitleTv.getText().toString());

        // Both arrays are indexed by menu position; null entries are skipped.
        String[] titles = {"DashBoard", "Send SMS", null, null, "Manage Group", "Manage Profile", "Payment Status", "Contact Us"};
        String[] screens = {"ContactListFragment", "SendNewMessageFragment", null, null, "GroupListFragment",
                "UserProfileFragment", "PaymentInfoFragment", "ContactUsFragment"};
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == null) continue; // SMS Library and Recharge Now have their own tests
            assertEquals(titles[i], tapMenu(dashboard, i));
            // Every menu tap closes the drawer.
            assertFalse(dashboard.slidingMenu.isDrawerOpen(GravityCompat.START));
            assertEquals(screens[i], screen(dashboard).getClass().getSimpleName());
            if (i == 0) { // tapped on the first screen: still one list, with its add icon
                // Tapping DashBoard while already on it must not stack a second list in the frame.
                assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.contant_frame)).getChildCount());
                assertEquals(View.VISIBLE, dashboard.right_menu_icon_iv.getVisibility());
            }
            if (i > 0) { // elsewhere the left icon is a back arrow; on the first screen it opens the menu
                assertEquals(R.drawable.back_arrow, icon(dashboard));
                dashboard.left_menu_icon_iv.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Back from any other screen returns to the contact list.
                assertEquals("ContactListFragment", screen(dashboard).getClass().getSimpleName());
                assertFalse(dashboard.slidingMenu.isDrawerOpen(GravityCompat.START));
                assertEquals(R.drawable.nav_ico, icon(dashboard));
                assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility()); // as after the hardware back
            }
            // Opening the drawer again leaves it open for the next pass's tap.
            dashboard.left_menu_icon_iv.performClick();
            assertTrue(dashboard.slidingMenu.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void rechargeNowOpensThePackListAndAPurchaseRefreshesTheSmsText() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        DashBoardActivity dashboard = openDashboard();
        // Captures the status text before any recharge, to compare it after cancelling.
        String before = statusText();

        // leaving the pack list without buying changes nothing: the first screen is as it was
        shadowOf(dashboard).receiveResult(recharge(dashboard), Activity.RESULT_CANCELED, null);
        // A cancelled pack list leaves the text, icons and drawer lock as they were.
        assertEquals(before, statusText());
        assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility());
        assertEquals(View.VISIBLE, dashboard.right_menu_icon_iv.getVisibility());
        assertEquals(R.drawable.nav_ico, icon(dashboard));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, dashboard.slidingMenu.getDrawerLockMode(GravityCompat.START));

        buyBusinessPack(dashboard, recharge(dashboard));
        // The Business pack gives 2000 messages and 90 days.
        assertEquals("Remaing Sms  2000\nValidity " + LocalDate.now().plusDays(90), statusText());
        assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility());
        // The backend's latest order carries the transaction id handed to onTransactionResponse.
        assertEquals("TXN42", backend.orders.get(backend.orders.size() - 1).paymentData);
    }

    private static Intent recharge(DashBoardActivity dashboard) {
        // Menu index 3 is Recharge Now; it starts the pack list for a result instead of swapping a
        // fragment.
        assertEquals("Recharge Now", tapMenu(dashboard, 3));
        Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(PackListActivity.class.getName(), started.getComponent().getClassName());
        // The status extra is true on this path, and this same intent is later answered through
        // receiveResult.
        assertTrue(started.getBooleanExtra("status", false));
        return started;
    }

    @Test
    public void hardwareBackToTheFirstScreenShowsTheSmsTextAgain() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        DashBoardActivity dashboard = openDashboard();
        // Menu index 6 is Payment Status, which hides the SMS status text.
        tapMenu(dashboard, 6);
        assertEquals(View.GONE, DashBoardActivity.smsStatusTv.getVisibility());
        // The hardware back goes through onBackPressed, unlike the header arrow.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ContactListFragment", screen(dashboard).getClass().getSimpleName());
        assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility());
    }

    @Test
    public void rotatingKeepsTheOpenScreenInsteadOfAddingAContactList() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        // Built without the splash, since only the session matters here.
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        tapMenu(controller.get(), 4);
        // recreate destroys the activity and rebuilds it from saved state, as a rotation does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GroupListFragment", screen(controller.get()).getClass().getSimpleName());
        // A single child means the restored fragment was kept and no second contact list was
        // added.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.contant_frame)).getChildCount());
    }

    @Test
    public void leavingTheSmsLibraryBeforeItsTemplatesArriveDoesNotCrash() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        DashBoardActivity dashboard = openDashboard();
        // Both taps happen while the test holds the backend's monitor, before it is released.
        synchronized (backend) { // the backend answers only after the user has left
            tapMenu(dashboard, 2);
            dashboard.left_menu_icon_iv.performClick();
        }
        // The latch reports when the serial executor reaches this task.
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // runs after the templates request
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle(); // the late answer reaches a fragment without a screen
    }

    @Test
    public void theDashboardStartedOnLeavingTheSmsLibraryKeepsItsSmsTextWhenTheOldOneGoes() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        ActivityController<DashBoardActivity> old = Robolectric.buildActivity(DashBoardActivity.class).setup();
        // Index 2 is SMS Library.
        tapMenu(old.get(), 2);
        // Leaving SMS Library starts a new dashboard instead of swapping the fragment back.
        old.get().left_menu_icon_iv.performClick();
        Intent restart = shadowOf(old.get()).getNextStartedActivity();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, restart).setup().get();
        old.pause().stop().destroy(); // the finished dashboard goes once the new one shows
        assertEquals(View.VISIBLE, DashBoardActivity.smsStatusTv.getVisibility());
        // The static view must be the new dashboard's, so the old one's teardown must neither
        // reset it nor leave it pointing at its own view.
        assertEquals(dashboard.findViewById(R.id.sms_status_tv), DashBoardActivity.smsStatusTv);
    }

    @Test
    public void smsLibraryShowsATabPerCategoryAndALongPressStartsAMessage() throws Exception {
        signedIn(userWithPack("9876543210", "2"), "9876543210", "");
        DashBoardActivity dashboard = openDashboard();
        assertEquals("SMS Library", tapMenu(dashboard, 2));
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        TabLayout tabs = dashboard.findViewById(R.id.sms_tamplate_tab_layout);
        // The tabs arrive with the templates request, so the test waits for all three.
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("SMS Library", dashboard.headerTitleTv.getText().toString());

        String[][] expected = {
                {"Greetings", "Good morning! Wishing you a pleasant day ahead."},
                {"Reminders", "Reminder: your appointment is scheduled for tomorrow at 10 AM."},
                {"Business", "Thank you for shopping with us. Your order has been dispatched."}};
        RecyclerView list = null;
        for (int t = 0; t < 3; t++) {
            tabs.getTabAt(t).select();
            // A second of looper time lets the pager settle on the selected page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(expected[t][0], tabs.getTabAt(t).getText().toString());
            // getItem on the pager's adapter gives the page whose view holds this tab's template
            // list.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(t);
            list = page.getView().findViewById(R.id.sms_template_list_view);
            assertEquals(3, list.getAdapter().getItemCount());
            // Each category has three templates, and only the first text is checked.
            assertEquals(expected[t][1], ((TextView) list.getChildAt(0).findViewById(R.id.message_tv)).getText().toString());
        }

        // Long-pressing the second template of the last tab opens a new message filled with its
        // text.
        list.getChildAt(1).findViewById(R.id.message_tv).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment message = screen(dashboard);
        assertEquals("SendNewMessageFragment", message.getClass().getSimpleName());
        assertEquals("Our store will remain closed on Sunday for maintenance.",
                ((EditText) message.getView().findViewById(R.id.msg_edit_tv)).getText().toString());
    }

    private ShadowNotificationManager notifications() {
        // ShadowMediaPlayer needs media info for any source it is given; returning empty info for
        // every source lets the alert sound play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alert sound
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String price(String image, String message) {
        // Builds the price JSON with an image on the backend's ads path. The message is inserted
        // unescaped, so it must contain no quotes or backslashes.
        return "{\"image\": \"http://127.0.0.1:" + backend.port() + "/ads/" + image + "\", \"message\": \"" + message + "\"}";
    }

    @Test
    public void pushMessageWithAnImagePostsANotificationThatOpensTheDashboard() throws Exception {
        ShadowNotificationManager notifications = notifications();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects each media player as it is created, so its state can be checked after playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        receive(Map.of("price", price("ad.png", "Big sale today")));
        // receive joins the delivery thread, so the notification is already posted.
        assertEquals(1, notifications.size());
        // Two seconds of looper time let the sound finish and its player be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState()); // released once played
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Lorbevo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big sale today", n.extras.getString(Notification.EXTRA_TEXT));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The downloaded picture is attached as the big picture; its width must match the served
        // file.
        assertEquals(320, picture.getWidth());
        // The notification's content intent opens the dashboard.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DashBoardActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushMessageWithoutValidDataPostsNothing() throws Exception {
        ShadowNotificationManager notifications = notifications();
        // Four cases follow: no price key, non-JSON, no image field, and an image the backend
        // cannot serve; none of them posts.
        receive(Map.of());
        receive(Map.of("price", "not json"));
        receive(Map.of("price", "{\"message\": \"no image\"}"));
        receive(Map.of("price", price("missing.png", "Sale")));
        assertEquals(0, notifications.size());
    }

    /** Delivers a data message off the main thread, as the messaging service does. */
    private static void receive(Map<String, String> data) throws Exception {
        // setupService creates the service and runs its onCreate.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        delivery.start();
        // Waits at most ten seconds; after that the call returns even if delivery has not ended.
        delivery.join(10_000);
    }

    @Test
    public void mainActivityShowsTheSplashLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's first child is the splash layout root, and its first child must be
        // the launcher logo.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ImageView logo = (ImageView) root.getChildAt(0);
        assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
