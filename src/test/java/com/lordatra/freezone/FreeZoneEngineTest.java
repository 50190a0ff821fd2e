package com.lordatra.freezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.lordatra.smi.internal.SdStatusMonitor;
import com.lordatra.smi.session.FupLimitType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeZoneEngineTest {

    @After
    public void resetLevel() {
        SdStatusMonitor.currentState = -1;
    }

    private static AppModel app(String id, String name, String category) {
        AppModel app = new AppModel();
        app.setAppId(id);
        app.setName(name);
        app.setCategory(category);
        return app;
    }

    @Test
    public void catalogListsAreFilteredByCategoryAndComparedByTheirApps() {
        List<AppModel> list = Arrays.asList(app("a", "A", "Classroom"), app("b", "B", "library"));
        assertEquals(1, FreeZoneEngine.filterByCategory("classroom", list).size());
        assertTrue(FreeZoneEngine.filterByCategory("", list).isEmpty());
        assertTrue(FreeZoneEngine.filterByCategory("classroom", null).isEmpty());

        assertTrue(FreeZoneEngine.areAppListsEqual(list, Arrays.asList(list.get(1), list.get(0))));
        assertFalse(FreeZoneEngine.areAppListsEqual(list, Arrays.asList(list.get(0))));
        assertFalse(FreeZoneEngine.areAppListsEqual(list, Arrays.asList(list.get(0), app("b", "B", "classroom"))));
    }

    @Test
    public void limitTextsFollowTheLevelTheMonitorStored() {
        Context context = RuntimeEnvironment.getApplication();
        FreeZoneEngine.appName = "Math Drills";
        SdStatusMonitor.currentState = FupLimitType.LEVEL_A.getValue();
        assertEquals(context.getString(R.string.fz_pop_up_title_daily_lmt_reached), FreeZoneEngine.getFupLimitTitle());
        assertEquals(context.getString(R.string.fz_description_fup), FreeZoneEngine.getFupDescription());

        SdStatusMonitor.currentState = FupLimitType.LEVEL_F.getValue();
        assertEquals(context.getString(R.string.fz_pop_up_title_fup_lmt_reached), FreeZoneEngine.getFupLimitTitle());
        assertEquals(context.getString(R.string.fz_description_fup_default, "Math Drills"), FreeZoneEngine.getFupDescription());
        assertEquals(context.getString(R.string.fz_description_fup_default_notification, "Math Drills"),
                FreeZoneEngine.getFupNotificationDescription());
    }
}
