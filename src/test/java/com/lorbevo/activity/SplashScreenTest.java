/*
 * Checks where SplashScreen sends the user for each stored session state. Each test launches
 * SplashScreen under Robolectric against the local Backend, waits for the activity it starts and
 * compares that activity's class. Session fields are written before the launch, and some tests
 * first buy a pack with a purchase post so the backend reports SMS left. One test restarts the
 * backend on altered data and checks that the user is sent to the store and the splash finishes.
 */
package com.lorbevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Backend;
import com.lorbevo.BackendTestSupport;
import com.lorbevo.database.SessionManager;
import com.lorbevo.serverutility.WebServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends BackendTestSupport {

    /**
     * The one-slot array is an out parameter, so a caller that needs the activity itself, for
     * example to check that it is finishing, gets it along with the returned intent.
     */
    private Intent launch(SplashScreen[] splash) throws Exception {
        splash[0] = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash[0]);
        // The next screen is started only after SplashScreen's requests come back, so this polls.
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private String landing() throws Exception {
        Intent next = launch(new SplashScreen[1]);
        return next.getComponent().getClassName();
    }

    /**
     * Writes through the shared session(), which SplashScreen reads when it starts. The flag goes
     * to setNoVerify exactly as given.
     */
    private void storeSession(int userId, String phone, boolean verified) {
        SessionManager session = session();
        session.setUserId(userId);
        session.setMobileNo(phone);
        session.setNoVerify(verified);
    }

    @Test
    public void newUserSeesTheIntro() throws Exception {
        assertEquals(UserInfoActivity.class.getName(), landing());
    }

    @Test
    public void verifiedUserWithSmsPackAndCityReachesTheDashboard() throws Exception {
        // Pack 2 is bought so the backend reports SMS left. With a city stored as well,
        // SplashScreen opens the dashboard and copies the pack id into the session, which the last
        // assert checks.
        int id = registerVerifiedUser("9876543210");
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", "2", "payment_data", "test"));
        storeSession(id, "9876543210", true);
        session().setCityId("1");
        assertEquals(DashBoardActivity.class.getName(), landing());
        assertEquals("2", "" + session().getPackId());
    }

    @Test
    public void verifiedUserWithoutCityCompletesTheProfile() throws Exception {
        int id = registerVerifiedUser("9876543210");
        post(Map.of("request", "purchase", "user_id", "" + id, "pack_id", "2", "payment_data", "test"));
        storeSession(id, "9876543210", true);
        // Same purchase as the dashboard case, but with no city id stored, which sends the user to
        // profile completion.
        assertEquals(UserProfileActivityLayout.class.getName(), landing());
    }

    @Test
    public void userWithNoSmsLeftGoesToThePackList() throws Exception {
        int id = registerVerifiedUser("9876543210");
        // There is no purchase here, so the user has no SMS left even though a city is set.
        storeSession(id, "9876543210", true);
        session().setCityId("1");
        assertEquals(PackListActivity.class.getName(), landing());
    }

    @Test
    public void unverifiedNumberGoesBackToNumberEntry() throws Exception {
        storeSession(0, "9876543210", false);
        assertEquals(EnterMobileNoActivity.class.getName(), landing());
    }

    @Test
    public void otherVersionSendsTheUserToTheStoreAndFinishes() throws Exception {
        // Copies only the regular files of the data folder into a fresh temp folder, so the edit
        // below never touches the files that other tests start from.
        Path data = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(f)) Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        Files.writeString(data.resolve("settings.json"),
                Files.readString(data.resolve("settings.json")).replace("\"3\"", "\"4\""));
        // Stops the running backend and starts a new one on port 0, meaning any free port, that
        // reads the copied folder. The property is cleared in finally, so later starts use the
        // default data even if this start fails.
        backend.stop();
        System.setProperty("backend.data", data.toString());
        try {
            backend = Backend.start(0);
        } finally {
            System.clearProperty("backend.data");
        }
        // The new backend listens on a different port, so WebServices must be pointed at it before
        // the launch.
        WebServices.baseUrl = "http://127.0.0.1:" + backend.port() + "/webservice/api.php";
        SplashScreen[] splash = new SplashScreen[1];
        Intent store = launch(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Lorbevo", store.getDataString());
        // Besides opening the store view, SplashScreen must finish itself.
        assertTrue(splash[0].isFinishing());
    }
}
