/*
 * Follows the app's chain of screens from the splash. Each activity's next started intent is read
 * from its Robolectric shadow and used to build and set up the following activity. The loop ends
 * when no start arrives within the wait or an intent names no component.
 */
package com.lorbevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorbevo.activity.SplashScreen;
import com.lorbevo.serverutility.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its launcher does: SplashScreen under Robolectric against the backend
 * that -Dlorbevo.api names, following each screen it routes to and printing where it lands.
 * Not part of the test suite (surefire runs *Test classes); run it by name, see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("API: " + WebServices.baseUrl);
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Started " + screen.getClass().getSimpleName());
        Intent next;
        // nextStarted returns null when waitUntil times out, so a screen that stays put ends the
        // loop and is reported as the landing screen.
        while ((next = nextStarted(screen)) != null) {
            // An implicit intent has no class to build here, so the run reports it and returns
            // without the final landing line.
            if (next.getComponent() == null) {
                System.out.println("Opened outside the app: " + next);
                return;
            }
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Routed to " + screen.getClass().getSimpleName());
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName());
    }

    private static Intent nextStarted(Activity screen) throws InterruptedException {
        try {
            BackendTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        } catch (AssertionError quiet) {
            return null;
        }
        // getNextStartedActivity also removes the intent from the shadow's queue, so the same
        // start is never followed twice.
        return shadowOf(screen).getNextStartedActivity();
    }
}
