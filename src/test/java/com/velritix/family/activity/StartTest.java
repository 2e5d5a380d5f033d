package com.velritix.family.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velritix.family.Base;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.util.DBUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import server.Store;

/** Launch and route, first-run guide, bundled animations. */
public class StartTest extends Stage {

    @Test
    public void routesByLoginStateAndRobots() {
        Host host = launch();
        host.settle(1.5);
        assertEquals(LoginActivity.class, host.top().getClass());

        Store.User withRobot = account("13900000001", "secret1", "甲");
        bind(withRobot, "PD1002", true);
        login("13900000001", "secret1").settle(2);
        assertEquals(HomeActivity.class, Host.launch().settleAndTop(3));

        account("13900000002", "secret2", "乙");
        com.velritix.family.util.AccountUtil.clearCache();
        login("13900000002", "secret2").settle(2);
        assertEquals(GuideScanQrInfoActivity.class, Host.launch().settleAndTop(3));
    }

    @Test
    public void firstRunGuideIsShownOnce() {
        Host host = Host.launch();
        assertEquals(SplashGuideActivity.class, host.top().getClass());
        host.swipe("left").swipe("left").swipe("left").tap("btn_finish_guide");
        assertTrue(host.waitFor("butn_login", 3));
        assertTrue(DBUtil.isSplashGuideFinish());

        assertEquals(LoginActivity.class, Host.launch().settleAndTop(2));
    }

    @Test
    public void bundledAnimationsAreCopiedToTheCacheDir() throws Exception {
        Host host = launch();
        host.settle(3);
        for (String folder : new String[]{"hudong_tougai_png", "rd_moren_png"}) {
            String[] assets = RuntimeEnvironment.getApplication().getAssets().list(folder);
            String[] copied = new File(Base.ANIM_CACHE_DIR, folder).list();
            assertTrue(folder, copied != null && assets.length > 0);
            Arrays.sort(assets);
            Arrays.sort(copied);
            assertArrayEquals(assets, copied);
        }
    }
}
