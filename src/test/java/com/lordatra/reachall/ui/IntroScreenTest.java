package com.lordatra.reachall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

    @Test
    public void threeDotsAndTheLastPageOpensTheMainScreen() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        assertEquals(3, ((LinearLayout) intro.findViewById(R.id.pager_dots)).getChildCount());
        ViewPager pager = intro.findViewById(R.id.view_pager_intro);
        pager.setCurrentItem(3);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getInstance().getBoolean("firstLaunch", true));
    }
}
