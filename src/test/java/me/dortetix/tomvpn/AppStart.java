/*
 * Runs the app under Robolectric with native graphics and reports what the screen shows. It either
 * follows the launcher path through the splash to IndexActivity, or builds the activity named by
 * the "screen" property directly. After three seconds it prints every visible TextView with text,
 * first in the window and then in each showing dialog, and renders the window into a 1080x1920
 * PNG. Host starts the servers first, and the finally block stops them even when a step throws.
 */
package me.dortetix.tomvpn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher does, with the stand-in servers running, and
 * prints what the screen then shows; a PNG of it goes to target/. Not a test:
 * mvn -q test -Dtest=AppStart [-Dscreen=HomeActivity|WebViewActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The servers must be up before any activity is built, since the requests an activity
        // makes on start-up go to them.
        Host.startServers();
        try {
            // The user allows the storage the older screen asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // With no property, or an empty one, the splash path runs. Otherwise the name is
            // resolved in the app's package: -Dscreen=HomeActivity builds
            // me.dortetix.tomvpn.HomeActivity, and asSubclass throws ClassCastException for a
            // class that is not an Activity.
            String screen = System.getProperty("screen", "");
            Activity activity = screen.isEmpty() ? throughSplash() : Robolectric.buildActivity(
                    Class.forName("me.dortetix.tomvpn." + screen).asSubclass(Activity.class)).setup().get();
            // Let the start-up requests come back.
            long end = System.currentTimeMillis() + 3000;
            // This condition becomes true only after three seconds of wall-clock time have passed
            // since the line above.
            Host.waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), activity);
            // getShownDialogs also lists dialogs that were later dismissed, so only those still
            // showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("== dialog");
                    print(dialog.getWindow().getDecorView(), activity);
                }
            }
            String png = "target/" + activity.getClass().getSimpleName() + ".png";
            View root = activity.getWindow().getDecorView();
            // Exact measure specs followed by layout give the decor view a fixed phone-sized frame
            // before it is drawn into the bitmap of the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so target/ must already exist there.
            // try-with-resources closes the file even when compress fails.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png);
        } finally {
            Host.stopServers();
        }
    }

    /**
     * The launcher's intent starts the splash; its clock runs through the countdown, and an app
     * open ad, when one shows, is closed.
     */
    private Activity throughSplash() {
        // Setting the class name explicitly makes the launcher intent resolve to SplashActivity,
        // just as a real launch would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("me.dortetix.tomvpn", SplashActivity.class.getName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).create();
        // On a device the first tick comes a moment after onCreate.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        SplashActivity splash = controller.start().resume().visible().get();
        // Four passes: each prints the timer text, then runs one second of main-looper time. The
        // lines printed are the countdown as it stands at 0, 1, 2 and 3 seconds.
        for (int second = 0; second < 4; second++) {
            System.out.println("splash: " + ((TextView) splash.findViewById(R.id.timer)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        // getLatestDialog returns null when no dialog was shown, so this covers runs both with and
        // without an ad.
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) {
            System.out.println("splash: app open ad shown, closing it");
            ad.dismiss();
            // idle() runs whatever the dismissal posted to the main looper before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever intent the splash started is handed to IndexActivity, so this path always ends
        // on IndexActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(IndexActivity.class, next).setup().get();
    }

    /**
     * Depth-first walk over the view tree. A view that is not VISIBLE is skipped together with its
     * whole subtree, so text inside a GONE parent never prints. A view with an id is labelled by
     * its entry name, for example "timer: 3", and a view without one has no label.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
