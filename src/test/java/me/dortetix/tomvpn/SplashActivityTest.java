/*
 * Runs SplashActivity's countdown under Robolectric and checks where it leads. Both tests go
 * through countDown, which builds the activity, checks the timer text at 3, 2 and 1 while idling
 * the main looper a second per tick, and then checks the closing message. When "ON" is stored
 * under "offState" in the "tomvpn" preferences before the activity is built, IndexActivity must
 * wait until the shown dialog is dismissed.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void countsThreeTwoOneThenOpensIndex() {
        SplashActivity splash = countDown();
        assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAdsOnOpensIndexOnceTheAppOpenAdIsClosed() {
        // Written with commit before countDown builds the activity, so the value is already stored
        // when the activity first exists.
        RuntimeEnvironment.getApplication().getSharedPreferences("tomvpn", Context.MODE_PRIVATE).edit().putString("offState", "ON").commit();
        SplashActivity splash = countDown();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // While the ad dialog is up, no activity may have been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ad.dismiss();
        // A Dialog delivers its dismiss listener through a message on the main looper, so the
        // looper must run before the next activity is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static SplashActivity countDown() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // On a device the first tick comes a moment after onCreate.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        SplashActivity splash = controller.start().resume().visible().get();
        TextView timer = splash.findViewById(R.id.timer);
        for (String count : new String[]{"3", "2", "1"}) {
            assertEquals("v1.0 " + splash.getString(R.string.open_msg1) + count, timer.getText().toString());
            // Advances the fake clock by a second and runs what falls due, which moves the timer
            // on by one count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals("v1.0 " + splash.getString(R.string.open_msg2), timer.getText().toString());
        return splash;
    }
}
