package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.model.data.GuideDB;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.GuideDBUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import server.Signalling;
import server.Store;

/** Live video with the robot from Home, over the signalling stand-in that plays the robot's side. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest extends Stage {

    private final Signalling signalling = SERVER.signalling;

    private Host home(Store.User u) {
        Host host = login(u.phone, "secret1");
        host.waitFor("remote_view", 5);
        return host;
    }

    @Test
    public void watchTheRobotLiveMuteAndHangUp() throws Exception {
        Store.User u = account("13900000101", "secret1", "甲");
        Store.Robot robot = bind(u, "PD1002", true);
        Host host = home(u);
        // the first call shows the call guide
        GuideDBUtils.getInstance().deleteAll(GuideDB.class);
        for (String flag : new String[]{DBUtil.FALG_GUIDE_FINISH, DBUtil.HOME_GUIDE_FLAG, DBUtil.FALG_HOME_OHER_ANIM}) {
            DBUtil.saveGuideToDB(flag);
        }

        host.tap("remote_view");
        assertTrue(host.waitFor("点这里和家人视频通话", 5));
        assertEquals(VideoPlayerActivity3.class, host.top().getClass());
        assertFalse("connected: no loading sign", host.has("loading"));
        assertEquals(u.id, signalling.calls.get("PD1002"));
        JsonObject login = signalling.frames("login").get(0);
        assertEquals(u.token, login.get("token").getAsString());
        assertEquals("user", login.get("userType").getAsString());
        assertEquals(1, signalling.frames("call").size());
        assertEquals(1, signalling.frames("offer").size());
        assertFalse(signalling.frames("heartbeat").isEmpty());
        assertFalse("each relayed frame acknowledged", signalling.frames("uack").isEmpty());

        host.tap("点这里和家人视频通话").tap("点这里让机器人做出各种表情").tap("在画面上左右滑动，机器人就会跟着转头");
        assertTrue(DBUtil.isVideoGuide());

        host.tap("player_ver_voice");
        assertEquals("已静音", host.toast());
        assertEquals(Boolean.TRUE, signalling.muted.get("PD1002"));
        host.tap("player_ver_voice");
        assertEquals(Boolean.FALSE, signalling.muted.get("PD1002"));

        host.tap("player_ver_expression").tap("爱心").settle(1);
        assertEquals(13, commands(robot, "LedControl/showExpression").get(0).get("type").getAsInt());

        host.tap("close");
        assertEquals(HomeActivity.class, host.settleAndTop(1));
        assertEquals(1, signalling.frames("bye").size());
        assertFalse(signalling.calls.containsKey("PD1002"));
        assertFalse("logged out of the signalling server", signalling.loggedIn(u.id));
    }

    @Test
    public void aBusyRobotRefusesAndAnOfflineRobotGivesTheDialog() {
        Store.User u = account("13900000102", "secret1", "乙");
        Store.Robot robot = bind(u, "PD1002", true);
        Host host = home(u);
        signalling.calls.put("PD1002", "another user");

        host.tap("remote_view");
        assertEquals(HomeActivity.class, host.settleAndTop(2));
        assertEquals("连接失败，请稍后重试", host.toast());
        assertEquals(1, signalling.frames("call").size());
        assertEquals("another user", signalling.calls.get("PD1002"));

        // the robot goes offline (push 56): no call, the offline dialog
        store.setOnline(robot, false);
        host.settle(3);
        host.tap("remote_view");
        assertTrue(host.has("机器人已离线"));
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals(1, signalling.frames("call").size());
    }
}
