package com.velritix.family.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velritix.family.model.data.GuideDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    @Test
    public void guideFlagIsStoredAndReadBack() throws Exception {
        DBUtil.saveGuideToDB(DBUtil.DIY_ADD_GUIDE_FLAG);
        DBUtil.saveGuideToDB(DBUtil.DIY_ADD_GUIDE_FLAG);

        assertTrue(DBUtil.isDiyAddGuide());
        GuideDB row = GuideDBUtils.getInstance().findById(GuideDB.class, DBUtil.DIY_ADD_GUIDE_FLAG);
        assertEquals(1, row.getGuideFlag());
        assertNull(GuideDBUtils.getInstance().findById(GuideDB.class, "NO_SUCH_GUIDE"));
    }
}
