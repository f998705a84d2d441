/*
 * Shows a splash screen with a three-second countdown, then opens the index screen, sometimes
 * after an app open ad. onCreate loads the layout, finds the timer label, opens the tomvpn
 * preferences and starts the timer. onTick rewrites the label with the version and seconds left,
 * and onFinish reads offState to choose between MainApplication.showAdIfAvailable and a direct
 * startMainActivity. The label and prefs fields must be set before createTimer runs, because the
 * timer callbacks read both.
 */
package me.dortetix.tomvpn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.AppVersionProvider;

public class SplashActivity extends AppCompatActivity {
    private static final String LOG_TAG = "SplashActivity";
    /**
     * Countdown length in seconds; createTimer multiplies it by 1000, so 3 gives a 3000 ms timer
     * that ticks every second.
     */
    private static final long COUNTER_TIME = 3;
    private long secondsRemaining;
    private TextView counterTextView;
    private SharedPreferences prefs ;
    private CountDownTimer countDownTimer;
    /**
     * Builds the timer and stores it in countDownTimer, which onDestroy cancels.
     */
    private void createTimer(long seconds) {
        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up so the label counts 3, 2, 1 rather than 2, 1, 0: with just
                        // under 3000 ms left, say 2995, 2995 / 1000 is 2 and adding 1 shows 3.
                        secondsRemaining = (millisUntilFinished / 1000) + 1;
                        counterTextView.setText( "v"+ AppVersionProvider.getVersionName(getApplicationContext())+" "+getString(R.string.open_msg1) + secondsRemaining);
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;
                        counterTextView.setText( "v"+ AppVersionProvider.getVersionName(getApplicationContext())+" "+getString(R.string.open_msg2));
                        // Only the exact value "ON" takes the ad path; a missing key defaults to
                        // "OFF", and any other value skips the ad.
                        String offState = prefs.getString("offState","OFF");
                        if ("ON".equals(offState)) {
                            // Show the app open ad first; the index screen opens once it is closed.
                            try {
                                Application application = getApplication();
                                // Opens the index screen directly when the Application is not a
                                // MainApplication, because the cast below would otherwise throw.
                                if (!(application instanceof MainApplication)) {
                                    startMainActivity();
                                    return;
                                }
                                ((MainApplication) application).showAdIfAvailable(
                                        SplashActivity.this,
                                        new MainApplication.AdCloseCallback() {
                                            @Override
                                            public void onAdClosed() {
                                                // On the ad path, startMainActivity is reached only
                                                // through this callback unless an exception is
                                                // thrown, so the splash stays until the callback
                                                // runs.
                                                startMainActivity();
                                            }
                                        });
                            }catch (Exception ex) {
                                // Any exception from the ad path still opens the index screen, so
                                // a failure there does not leave the user on the splash.
                                startMainActivity();
                            }
                        }else {
                            startMainActivity();
                        }
                    }
                };
        countDownTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Assigned before the timer starts, since every onTick and onFinish writes to this view.
        counterTextView = findViewById(R.id.timer);

        // Must be assigned before createTimer, because onFinish reads offState from it.
        this.prefs = this.getSharedPreferences("tomvpn",Context.MODE_PRIVATE);

        createTimer(COUNTER_TIME);

    }

    @Override
    protected void onDestroy() {
        // A splash screen left before the countdown ends opens nothing.
        countDownTimer.cancel();
        super.onDestroy();
    }

    // Opens the index screen and closes the splash screen.
    public void startMainActivity() {
        // Calling finish right after startActivity removes the splash from the back stack, so Back
        // from the index screen does not return here.
        Intent i = new Intent(this, IndexActivity.class);
        startActivity(i);
        finish();
    }
}
