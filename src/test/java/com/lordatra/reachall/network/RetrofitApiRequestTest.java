package com.lordatra.reachall.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordatra.reachall.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrofitApiRequestTest {
    private String[] counts;

    @Before
    public void setUp() {
        Device.start();
    }

    private String[] studentCount(String year, String month) throws InterruptedException {
        counts = null;
        RetrofitApiRequest.getInstance().getStudentCount(year, month, new RetrofitApiRequest.StudentInfoCallback() {
            @Override
            public void onStudentInfoResponse(String todayCount, String monthlyCount) {
                counts = new String[]{todayCount, monthlyCount};
            }
        });
        assertTrue(Device.idleUntil(() -> counts != null));
        return counts;
    }

    @Test
    public void studentCountsComeFromTheServerAndAFailureGivesNulls() throws InterruptedException {
        assertArrayEquals(new String[]{"42", "1310"}, studentCount("2026", "12"));
        assertArrayEquals(new String[]{"42", ""}, studentCount("2025", "01"));
        System.setProperty("reachall.stubs.data", "missing");
        try {
            assertArrayEquals(new String[]{null, null}, studentCount("2026", "12"));
        } finally {
            System.clearProperty("reachall.stubs.data");
        }
    }

    @Test
    public void anErrorStatusGivesNullsAsAFailureDoes() throws InterruptedException {
        assertArrayEquals(new String[]{null, null}, studentCount("2026", "12/01"));

        UniversityAllModel[] answer = {new UniversityAllModel()};
        System.setProperty("reachall.stubs.data", "missing");
        try {
            RetrofitApiRequest.getInstance().getUniversityList(list -> answer[0] = list);
            assertTrue(Device.idleUntil(() -> answer[0] == null));
        } finally {
            System.clearProperty("reachall.stubs.data");
        }
        assertNull(answer[0]);
    }
}
