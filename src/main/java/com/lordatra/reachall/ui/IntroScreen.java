/*
 * Shows a one-time swipeable introduction, then hands off to MainActivity. onCreate reads
 * KEY_FIRST_LAUNCH first and goes straight to the main screen when it is already false; otherwise
 * it logs a page view, gives four layouts to IntroViewPagerAdapter and builds one indicator dot
 * for each page except the last. The page-change listener moves the highlighted dot and, when the
 * user swipes onto that last page, calls launchMainActivity, which clears KEY_FIRST_LAUNCH so
 * later launches skip the intro.
 */
package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.adapters.IntroViewPagerAdapter;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.utils.PreferenceManager;

public class IntroScreen extends AppCompatActivity {

    private ViewPager mViewPager;
    private LinearLayout mLlPagerDots;
    /**
     * Holds mScreens.length - 1 dots; the final layout has no dot of its own.
     */
    private ImageView[] ivArrayDotsPager;
    private IntroViewPagerAdapter mVPAdapter;
    private int [] mScreens;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();  /** Removes Action Bar from top*/
        }

        mViewPager = findViewById(R.id.view_pager_intro);
        mLlPagerDots = findViewById(R.id.pager_dots);


        // Only the first launch shows the intro; after that this jumps straight to the main
        // screen.
        if (!PreferenceManager.getInstance().getBoolean(PreferenceManager.KEY_FIRST_LAUNCH, true)) {
            launchMainActivity();
            return;
        }

        //Setting event type to firebase
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "intro_screen");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.PAGE_VIEW,bundle);

        // The fourth layout has no dot, and reaching it at index 3 is what ends the intro in
        // onPageSelected.
        mScreens = new int[]{
                R.layout.intro_screen_1,
                R.layout.intro_screen_2,
                R.layout.intro_screen_3,
                R.layout.fragment_home
        };

        mVPAdapter = new IntroViewPagerAdapter(mScreens);
        mViewPager.setAdapter(mVPAdapter);
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        setupPagerIndicatorDots();
        // Page 0 is shown first, so its dot is highlighted here to match.
        ivArrayDotsPager[0].setImageResource(R.drawable.dot_intro_selected);
    }


    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    private void setupPagerIndicatorDots() {
        // With four layouts this makes three dots, indices 0 to 2.
        ivArrayDotsPager = new ImageView[mScreens.length - 1];

        for (int i = 0; i < ivArrayDotsPager.length ; i++)
        {
            ivArrayDotsPager[i] = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so neighbouring dots sit 20 px apart.
            params.setMargins(10, 0, 10, 0);

            ivArrayDotsPager[i].setLayoutParams(params);
            ivArrayDotsPager[i].setImageResource(R.drawable.dot_intro_unselected);

            mLlPagerDots.addView(ivArrayDotsPager[i]);
            mLlPagerDots.bringToFront();
        }
    }

    ViewPager.OnPageChangeListener   viewPagerPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
            // Every dot is reset before one is highlighted, so at most one stays selected.
            // Positions 0 to 2 highlight their own dot, while position 3 leaves all unselected and
            // launches MainActivity.
            for (int i = 0; i< ivArrayDotsPager.length; i++){
                ivArrayDotsPager[i].setImageResource(R.drawable.dot_intro_unselected);
            }
            if(position>=ivArrayDotsPager.length){
                launchMainActivity();
            }else{
                ivArrayDotsPager[position].setImageResource(R.drawable.dot_intro_selected);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };



    private void launchMainActivity() {
        // Clearing KEY_FIRST_LAUNCH is what makes the check in onCreate skip the intro next time;
        // finish() keeps this screen off the back stack.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_FIRST_LAUNCH, false);
        Intent intent = new Intent(IntroScreen.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
