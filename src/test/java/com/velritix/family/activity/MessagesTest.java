package com.velritix.family.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.NotifyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Pushes and what the app makes of them, the message centre, bind requests, SOS voice, video call, notices. */
public class MessagesTest extends Stage {

    private Store.User a;
    private Store.User b;

    /** 乙 asks from a phone of theirs to join the robot; returns the request's event id. */
    private int requestBind(Store.User u, String mcid) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("reqmainctl", mcid);
        req.addProperty("ps", "");
        assertFalse(fromOtherPhone(u, "/mainctrls/mcbind", "reqbind", req).getAsJsonObject("data").get("bind").getAsBoolean());
        int eventId = -1;
        for (Integer id : store.bindRequests.keySet()) {
            eventId = Math.max(eventId, id);
        }
        return eventId;
    }

    /** 甲 manages PD1002; 乙 has an account. */
    private void twoAccounts() {
        a = account("13900000001", "secret1", "甲");
        b = account("13900000002", "secret2", "乙");
        bind(a, "PD1002", true);
    }

    private Host home(String phone, String password) {
        Host host = login(phone, password);
        host.waitFor("butn_left", 5);
        return host;
    }

    private Host msgCenter(Host host) {
        host.tap("butn_left").tap("layout_message_center");
        host.settle(1);
        return host;
    }

    private static Notification notification(int id) {
        return shadowOf(NotifyUtil.mNotificationManager).getNotification(id);
    }

    /** Waits until the notification of that id shows the text (a push comes within about a second). */
    private static Notification notified(Host host, int id, String text) {
        host.waitUntil(() -> notification(id) != null && text.equals(text(notification(id))), 5);
        assertEquals(text, notification(id) == null ? null : text(notification(id)));
        return notification(id);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent target(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    /** The rows of the shown tab as the adapter lays them out: "[date]", or kind + ":" + content. */
    private static List<String> rows(Host host) {
        ListView list = (ListView) host.find("list");
        List<String> rows = new ArrayList<String>();
        String[] kinds = {"", "", "pic", "ask", "sos", "alarm", "alarm-old"};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MsgData) {
                MsgData data = (MsgData) item;
                int type = list.getAdapter().getItemViewType(i);
                rows.add(type == 0 ? "[" + data.getMsg().getContent() + "]" : kinds[type] + ":" + data.getMsg().getContent());
            }
        }
        return rows;
    }

    /** The row that shows the text. */
    private static View row(Host host, String content) {
        View row = host.find(content);
        while (row.getId() != R.id.layout_item) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Ticks the check box of the row (edit mode). */
    private static void tick(Host host, String content) {
        row(host, content).findViewById(R.id.check_msg).performClick();
        host.settle(0.2);
    }

    private static JsonObject dated(JsonObject message, String date) {
        message.addProperty("date", date);
        return message;
    }

    private static JsonArray urls(String... urls) {
        JsonArray array = new JsonArray();
        for (String url : urls) {
            array.add(url);
        }
        return array;
    }

    // ---- receive a push ----

    @Test
    public void pushesActByTheirType() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        Store.Robot other = bind(a, "PD1003", false);
        Host host = home("13900000001", "secret1");

        store.setOnline(other, false);
        store.notice(a, 2000, null, "服务器将于今晚维护");
        store.notice(a, 76, robot, "机器人02添加了新传感器");
        store.message(a, robot, 63, "机器人02已开启自动布防");
        notified(host, 101, "机器人02已开启自动布防");

        assertFalse(AccountUtil.getMasterById("PD1003").isOnline());
        assertEquals("服务器将于今晚维护", text(notification(106)));
        assertEquals("机器人02添加了新传感器", text(notification(103)));
        assertEquals(Integer.valueOf(1), AccountUtil.getMsgCountMap().get("PD1002"));
        assertTrue(host.has("new_msg_tip"));
    }

    @Test
    public void messageCategoriesDecideWhatTheAppDoes() throws Exception {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        bind(a, "PD1003", false);
        Host host = home("13900000001", "secret1");

        store.message(a, robot, 9, "客厅有人移动");
        Intent alarm = target(notified(host, 104, "客厅有人移动").contentIntent);
        assertEquals(HomeActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(9, alarm.getIntExtra("EXTRA_MOTION_ALARM", 0));

        JsonObject action = new JsonObject();
        action.addProperty("type", "viewGeo");
        action.addProperty("address", "人民广场");
        store.message(a, robot, 1016, "帮你找到了人民广场").add("action", action);
        notified(host, 101, "帮你找到了人民广场");
        Intent map = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertEquals("androidamap://viewGeo?sourceApplication=softname&addr=" + Uri.encode("人民广场"), map.getDataString());

        bind(a, "PD1001", false);
        store.message(a, store.robots.get("PD1001"), 67, "丙邀请你加入机器人01");
        notified(host, 101, "丙邀请你加入机器人01");
        host.settle(0.5);
        assertNotNull(AccountUtil.getMasterById("PD1001"));
        assertEquals(Integer.valueOf(2), AccountUtil.getMsgCountMap().get("PD1002"));
        assertEquals(Integer.valueOf(1), AccountUtil.getMsgCountMap().get("PD1001"));

        store.message(a, store.robots.get("PD1003"), 2001, "机器人03给你留言了");
        notified(host, 103, "机器人03给你留言了").contentIntent.send();
        host.settle(1);
        assertEquals(MsgCenterActivity.class, host.top().getClass());
        assertEquals("PD1003", AccountUtil.getCurrentMasterId());
        assertEquals(":机器人03给你留言了", rows(host).get(1));
        assertNull(notification(103));
    }

    @Test
    public void aMessageForAnotherAccountIsIgnored() throws Exception {
        twoAccounts();
        Host host = home("13900000001", "secret1");
        requestBind(b, "PD1002");
        a.messages.get(0).addProperty("receiverUserid", b.id);
        host.settle(2.5);
        assertNull(notification(102));
        assertFalse(host.has("同意"));
        assertNull(AccountUtil.getMsgCountMap());

        requestBind(account("13900000003", "secret3", "丙"), "PD1002");
        assertTrue(host.waitFor("同意", 5));
        assertNotNull(notification(102));
    }

    // ---- browse the message centre, delete ----

    @Test
    public void browsesTheMessageCentreByTabsPagesAndDates() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        for (int i = 0; i < 20; i++) {
            dated(store.message(a, robot, 82, "通知" + i), "2024-03-01");
        }
        dated(store.message(a, robot, 1, "门窗传感器报警"), "2024-03-02");
        dated(store.message(a, robot, 9, "客厅有人移动"), "2024-03-02").add("images", urls(SERVER.base() + "/files/m1.jpg"));
        dated(store.message(a, robot, 5, "乙请求绑定机器人02"), "2024-03-02");
        dated(store.message(a, robot, 6, "SOS求救"), "2024-03-02");
        dated(store.message(a, robot, 78, "起床闹钟"), "2024-03-02");
        a.pushes.clear();
        Host host = msgCenter(home("13900000001", "secret1"));

        List<String> rows = rows(host);
        assertEquals(22, rows.size());
        assertEquals("[[2024-03-02], alarm:起床闹钟, sos:SOS求救, ask:乙请求绑定机器人02, pic:客厅有人移动, :门窗传感器报警, [2024-03-01], :通知19]",
                rows.subList(0, 8).toString());
        assertEquals(":通知5", rows.get(21));

        host.swipe("up");
        rows = rows(host);
        assertEquals(27, rows.size());
        assertEquals("[:通知4, :通知3, :通知2, :通知1, :通知0]", rows.subList(22, 27).toString());

        host.tap("btn_two");
        host.settle(1);
        assertEquals("[[2024-03-02], sos:SOS求救, pic:客厅有人移动, :门窗传感器报警]", rows(host).toString());

        store.message(a, robot, 1, "阳台传感器报警");
        host.settle(2.5);
        assertEquals(":阳台传感器报警", rows(host).get(1));
    }

    @Test
    public void pagesEndOnAShortOrEmptyPageAndTheLastPageIsCached() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        for (int i = 0; i < 40; i++) {
            dated(store.message(a, robot, 82, "通知" + i), i < 30 ? "2024-03-01" : "2024-03-02");
        }
        a.pushes.clear();
        Host host = msgCenter(home("13900000001", "secret1"));
        assertEquals(22, rows(host).size());
        host.swipe("up");
        List<String> rows = rows(host);
        assertEquals("a date goes over a page without a second date row", 42, rows.size());
        assertEquals(":通知0", rows.get(41));
        host.swipe("up");
        assertEquals("暂无更多数据", host.toast());
        assertEquals(42, rows(host).size());

        List<MsgData> cached = AccountUtil.getMsgCacheMap().get("PD1002-0");
        assertEquals(20, cached.size());
        assertEquals(20, cached.get(0).getMsgId() - cached.get(19).getMsgId() + 1);
        assertEquals("通知19", cached.get(0).getMsg().getContent());

        host.back();
        a.messages.clear();
        host.tap("layout_message_center");
        host.settle(1);
        assertEquals("the cache shows while the server has nothing", 21, rows(host).size());
    }

    @Test
    public void anEmptyPageEndsLoadingMore() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        for (int i = 0; i < 20; i++) {
            store.message(a, robot, 82, "通知" + i);
        }
        a.pushes.clear();
        Host host = msgCenter(home("13900000001", "secret1"));
        host.swipe("up");
        assertEquals("暂无更多数据", host.toast());
        int toasts = ShadowToast.shownToastCount();
        host.swipe("up").settle(1);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void deletesTheTickedMessages() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        store.message(a, robot, 82, "通知一");
        store.message(a, robot, 82, "通知二");
        store.message(a, robot, 82, "通知三");
        a.pushes.clear();
        Host host = msgCenter(home("13900000001", "secret1"));
        host.tap("编辑");
        tick(host, "通知一");
        tick(host, "通知三");
        host.tap("delete_msg");
        host.settle(1);

        assertEquals("删除成功", host.toast());
        assertEquals(1, a.messages.size());
        assertEquals("通知二", a.messages.get(0).get("content").getAsString());
        assertEquals("[:通知二]", rows(host).subList(1, 2).toString());
        assertEquals(1, AccountUtil.getMsgCacheMap().get("PD1002-0").size());
    }

    @Test
    public void ticksUndoneByCancellingAreNotDeleted() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        store.message(a, robot, 82, "通知一");
        store.message(a, robot, 82, "通知二");
        a.pushes.clear();
        Host host = msgCenter(home("13900000001", "secret1"));
        host.tap("编辑");
        tick(host, "通知一");
        host.tap("butn_right").tap("编辑");
        tick(host, "通知二");
        host.tap("delete_msg");
        host.settle(1);

        assertEquals(1, a.messages.size());
        assertEquals("通知一", a.messages.get(0).get("content").getAsString());
    }

    // ---- approve or reject a bind request ----

    @Test
    public void bindRequestReachesTheManagerAndIsApproved() throws Exception {
        twoAccounts();
        Host host = home("13900000001", "secret1");
        requestBind(b, "PD1002");

        assertTrue(host.waitFor("乙(13900000002)请求绑定机器人02", 5));
        assertEquals(5, a.messages.get(0).get("category").getAsInt());
        assertEquals("乙(13900000002)请求绑定机器人02", text(notification(102)));
        host.tap("同意");
        host.settle(1);
        assertEquals("处理成功", host.toast());
        assertTrue(store.robots.get("PD1002").members.containsKey(b.id));
        assertEquals(4, a.messages.get(0).get("unread").getAsInt());
        assertEquals(66, b.messages.get(0).get("category").getAsInt());

        host.tap("butn_left").tap("layout_member_manager");
        assertTrue(host.has("甲"));
        assertTrue(host.has("乙"));
    }

    @Test
    public void bindRequestIsRejectedFromTheMessageCentre() throws Exception {
        twoAccounts();
        Host host = home("13900000001", "secret1");
        int eventId = requestBind(b, "PD1002");
        assertTrue(host.waitFor("同意", 5));
        host.back();

        msgCenter(host);
        assertEquals("ask:乙(13900000002)请求绑定机器人02", rows(host).get(1));
        host.tap("拒绝");
        host.settle(1);
        assertEquals("处理成功", host.toast());
        assertEquals(":乙(13900000002)请求绑定机器人02", rows(host).get(1));
        assertFalse(store.robots.get("PD1002").members.containsKey(b.id));
        assertTrue(store.bindRequests.get(eventId).get("done").getAsBoolean());
        assertEquals(5, a.messages.get(0).get("unread").getAsInt());
        assertEquals(68, b.messages.get(0).get("category").getAsInt());
    }

    @Test
    public void bindRequestIsApprovedFromTheNotification() throws Exception {
        twoAccounts();
        Host host = home("13900000001", "secret1");
        requestBind(b, "PD1002");
        assertTrue(host.waitFor("同意", 5));

        Notification.Action allow = notification(102).actions[0];
        assertEquals("同意", allow.title.toString());
        allow.actionIntent.send();
        host.settle(1);
        assertNull(notification(102));
        assertTrue(store.robots.get("PD1002").members.containsKey(b.id));
        assertEquals(4, a.messages.get(0).get("unread").getAsInt());

        // a request answered meanwhile from another phone cannot be approved any more
        Store.User c = account("13900000003", "secret3", "丙");
        int eventId = requestBind(c, "PD1002");
        assertTrue(host.waitUntil(() -> notification(102) != null, 5));
        JsonObject answer = new JsonObject();
        answer.addProperty("reqId", eventId);
        fromOtherPhone(a, "/mainctrls/mcbind", "denybind", answer);
        notification(102).actions[0].actionIntent.send();
        host.settle(1);
        assertEquals("处理失败", host.toast());
        assertFalse(store.robots.get("PD1002").members.containsKey(c.id));
    }

    @Test
    public void answeringAHandledOrMootRequestSaysWhy() throws Exception {
        twoAccounts();
        Host host = home("13900000001", "secret1");
        int eventId = requestBind(b, "PD1002");
        assertTrue(host.waitFor("同意", 5));
        JsonObject answer = new JsonObject();
        answer.addProperty("reqId", eventId);
        fromOtherPhone(a, "/mainctrls/mcbind", "denybind", answer);
        host.tap("同意");
        host.settle(1);
        assertEquals("这条消息已经被处理过了", host.toast());
        assertFalse(store.robots.get("PD1002").members.containsKey(b.id));

        Store.User c = account("13900000003", "secret3", "丙");
        requestBind(c, "PD1002");
        assertTrue(host.waitFor("同意", 5));
        bind(c, "PD1002", false);
        host.tap("拒绝");
        host.settle(1);
        assertEquals("拒绝失败，该用户已绑定机器人", host.toast());

        Store.User d = account("13900000004", "secret4", "丁");
        requestBind(d, "PD1002");
        assertTrue(host.waitFor("同意", 5));
        bind(d, "PD1002", false);
        host.tap("同意");
        host.settle(1);
        assertEquals("同意失败，该用户已绑定机器人", host.toast());
    }

    // ---- SOS voice, video call ----

    @Test
    public void playsAnSosVoiceMessage() {
        twoAccounts();
        Store.Robot robot = store.robots.get("PD1002");
        String voice = SERVER.base() + "/files/voice/sos.amr";
        store.message(a, robot, 6, "机器人02发出了SOS求救").add("voices", urls(voice));
        store.message(a, robot, 6, "机器人02发出了SOS求救（无录音）");
        String second = SERVER.base() + "/files/voice/sos2.amr";
        store.message(a, robot, 6, "机器人02发出了两段SOS求救").add("voices", urls(voice, second));
        a.pushes.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host host = msgCenter(home("13900000001", "secret1"));

        host.tap("机器人02发出了SOS求救（无录音）");
        assertEquals("没有可播放的语音", host.toast());

        host.tap("机器人02发出了SOS求救");
        ImageView icon = (ImageView) row(host, "机器人02发出了SOS求救").findViewById(R.id.icon_voice);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        host.settle(3.5);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);

        // the player of the first recording is let go when the second one starts
        host.tap("机器人02发出了两段SOS求救");
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
    }

    @Test
    public void acceptsTheRobotsVideoCall() {
        twoAccounts();
        bind(a, "PD1003", false);
        Host host = home("13900000001", "secret1");
        assertEquals("PD1002", AccountUtil.getCurrentMasterId());

        store.notice(a, 2003, store.robots.get("PD1003"), "机器人03邀请你视频通话");
        assertTrue(host.waitFor("机器人03邀请你视频通话", 5));
        assertEquals(VideoPlayerActivity3.class.getName(), target(notification(107).contentIntent).getComponent().getClassName());
        host.tap("接受");
        host.settle(1);
        assertEquals("PD1003", AccountUtil.getCurrentMasterId());
        assertEquals(VideoPlayerActivity3.class, host.top().getClass());
    }

    // ---- rejected / removed notices ----

    @Test
    public void theRequesterHearsOfARejectionAndOfBeingRemoved() throws Exception {
        twoAccounts();
        bind(a, "PD1001", true);
        bind(b, "PD1002", false);
        bind(a, "PD1003", true);
        bind(b, "PD1003", false);
        int eventId = requestBind(b, "PD1001");
        b.token = null;
        Host host = home("13900000002", "secret2");

        JsonObject answer = new JsonObject();
        answer.addProperty("reqId", eventId);
        fromOtherPhone(a, "/mainctrls/mcbind", "denybind", answer);
        assertTrue(host.waitFor("管理员拒绝了你绑定机器人01的请求", 5));
        host.tap("我知道了");

        JsonObject remove = new JsonObject();
        remove.addProperty("mainctl", "PD1003");
        remove.addProperty("userId", b.id);
        fromOtherPhone(a, "/mainctrls/mcbind", "deluser", remove);
        assertTrue(host.waitFor("你已被管理员移出机器人03", 5));
        assertNull(AccountUtil.getMasterById("PD1003"));
        host.tap("确定");
        host.settle(1);
        assertEquals(HomeActivity.class, host.top().getClass());
    }
}
