package com.velritix.family.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilTest {

    @Test
    public void defenceSectionWithinADay() {
        assertTrue(Util.isCurrentTimeSection("08:00", "08:00", "18:00"));
        assertTrue(Util.isCurrentTimeSection("17:59", "08:00", "18:00"));
        assertFalse(Util.isCurrentTimeSection("18:00", "08:00", "18:00"));
        assertFalse(Util.isCurrentTimeSection("07:59", "08:00", "18:00"));
    }

    @Test
    public void defenceSectionOverMidnight() {
        assertTrue(Util.isCurrentTimeSection("23:30", "22:00", "08:00"));
        assertTrue(Util.isCurrentTimeSection("00:00", "22:00", "08:00"));
        assertTrue(Util.isCurrentTimeSection("07:59", "22:00", "08:00"));
        assertFalse(Util.isCurrentTimeSection("08:00", "22:00", "08:00"));
        assertFalse(Util.isCurrentTimeSection("12:00", "22:00", "08:00"));
        assertFalse(Util.isCurrentTimeSection("", "22:00", "08:00"));
    }

    @Test
    public void sectionTextRoundTrip() {
        String section = DateUtil.getSecTime("22:00:00", "8:00");
        assertEquals("22:00~08:00", section);
        assertEquals("22:00", DateUtil.getStartTime(section));
        assertEquals("08:00", DateUtil.getDefEndTime(section));
        assertEquals("09:30", DateUtil.getDefEndTime("09:30"));
        assertEquals(22, DateUtil.getStartHour(section));
        assertEquals(9, DateUtil.getStartHour("09:35"));
        assertEquals(35, DateUtil.getStartMin("09:35"));
    }

    @Test
    public void serverTimesLoseTheirZone() {
        assertEquals("2016-03-05 10:20:30", DateUtil.subTimeZone("2016-03-05T10:20:30+08:00"));
        assertEquals("2016-03-05 10:20:30", DateUtil.subTimeZone("2016-03-05 10:20:30 +0800"));
        assertEquals("2016-03-05 10:20:30", DateUtil.subTimeZone("2016-03-05T10:20:30Z"));
        assertEquals("2016-03-05 10:20", DateUtil.subTimeZone("2016-03-05 10:20"));
        assertEquals("", DateUtil.subTimeZone(null));
    }

    @Test
    public void policyRunsOneYear() {
        assertEquals("2016年05月01日至2017年04月30日", DateUtil.getOneYearQun("2016-05-01", "2017-04-30"));
        assertEquals("2016年05月01日至2017年04月30日", DateUtil.getOneYearQun("2016-05-01 09:00:00", null));
        assertEquals("待定~", DateUtil.getOneYearQun("待定", null));
    }
}
