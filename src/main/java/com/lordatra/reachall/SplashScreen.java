/*
 * Shows a full-screen splash, logs an app-start event and a splash page-view event, then after two
 * seconds opens the sign-in activity and closes itself. The delay runs on a background thread kept
 * in a field so that onDestroy can interrupt it.
 */
package com.lordatra.reachall;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.ui.LoginActivityUser;

public class SplashScreen extends AppCompatActivity {

    private Thread thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_splash_screen);

        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.APP_START, null);
        Bundle params = new Bundle();
        params.putString("screen_name", "splash");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.PAGE_VIEW, params);

        thread = new Thread(){
            public void run () {

                try {
                    // An interrupt during this sleep jumps to the catch, so the sign-in activity
                    // is never started.
                    sleep(2000L);
                    Intent intent = new Intent(getApplicationContext(),LoginActivityUser.class);
                    startActivity(intent);
                    // Removes the splash so that going back from sign-in does not return to it.
                    finish();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    @Override
    public void onDestroy() {
        // Leaving the splash before its delay ends stops the move on to the sign-in.
        thread.interrupt();
        super.onDestroy();
    }

}
