package com.velritix.family.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velritix.family.Host;
import com.velritix.family.R;
import com.velritix.family.Stage;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.voice.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** Skills, speaking typed text, expressions, quick replies, custom Q&A, voice notes, character. */
public class QaTest extends Stage {

    private Store.Robot robot;
    private Store.User user;

    @Before
    public void robot() {
        robot = store.robots.get("PD1002");
    }

    /** The manager of PD1002, logged in, on the home screen. */
    private Host home() {
        user = account("13900000011", "secret1", "甲");
        bind(user, "PD1002", true);
        Host host = login("13900000011", "secret1");
        assertTrue(host.waitFor("skill", 5));
        return host;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void qa(String question, String response) {
        JsonObject qa = new JsonObject();
        qa.addProperty("id", store.newId());
        qa.addProperty("question", question);
        qa.addProperty("response", response);
        robot.qa.add(qa);
    }

    @Test
    public void chosenSkillGoesBackHomeAndIsKept() {
        Host host = home();
        host.tap("skill");
        assertTrue(host.has("今天天气怎么样？"));
        host.tap("星座运势");
        assertTrue(host.waitFor("白羊座今天运势如何？", 2));
        host.back();
        assertEquals(HomeActivity.class, host.top().getClass());

        host.tap("skill");
        assertEquals(SkillActivity.class, host.top().getClass());
        assertTrue(host.waitFor("白羊座今天运势如何？", 2));
    }

    @Test
    public void typedTextIsSpokenWhileHeartbeatsRun() {
        Host host = home();
        host.tap("near_tts");
        host.type("content_tts", "晚饭好了").tap("tv_btn_next").settle(1);
        assertEquals(text(R.string.send_success), host.toast());
        assertEquals("", host.text("content_tts"));
        assertEquals("晚饭好了", commands(robot, "VoiceServer/textToSpeech").get(0).get("text").getAsString());
        assertEquals(user.id, commands(robot, "VoiceServer/closeRangeTTSHeartbeat").get(0).get("uid").getAsString());

        host.back().settle(1);
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals(1, commands(robot, "VoiceServer/exitCloseRangeTTS").size());
    }

    @Test
    public void expressionIsShownOnTheRobot() {
        Host host = home();
        host.tap("near_tts").tap("tv_btn_emoji").tap("爱心").settle(1);
        assertEquals(13, commands(robot, "LedControl/showExpression").get(0).get("type").getAsInt());
    }

    @Test
    public void quickRepliesSpeakOrAct() {
        Host host = home();
        host.tap("near_tts").tap("tv_btn_emoji").tap("emoji_quick_tab").tap("update");
        // a new set from the server, with its tip
        assertTrue(host.waitFor("点一点，让机器人说话或做动作", 2));
        // ten of the server's replies; actions (type 1) and sentences are both among them
        String action = firstShown(host, "唱首歌", "跳个舞", "点个头", "转个圈");
        String sentence = firstShown(host, "讲个笑话", "你好呀", "晚安", "我爱你");
        host.tap(action).settle(1);
        host.tap(sentence).settle(1);
        List<String> todo = Arrays.asList("sing", "dance", "nod", "turn");
        assertTrue(todo.contains(commands(robot, "VoiceServer/aiActions").get(0).get("todo").getAsString()));
        assertEquals(sentence, commands(robot, "VoiceServer/textToSpeech").get(0).get("text").getAsString());
    }

    private static String firstShown(Host host, String... names) {
        for (String name : names) {
            if (host.has(name)) {
                return name;
            }
        }
        throw new AssertionError("none of " + Arrays.toString(names) + " shown");
    }

    @Test
    public void customQaListPagesAndKeepsTheFirstPage() {
        for (int i = 1; i <= 25; i++) {
            qa("问题" + i, "回答" + i);
        }
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        ListView list = (ListView) host.find("list");
        assertEquals(20 + 1, list.getAdapter().getCount()); // and the load-more footer
        assertEquals(20, AccountUtil.getResponseMap().get("PD1002").size());

        host.swipe("up").swipe("up");
        assertEquals(25 + 1, list.getAdapter().getCount());
        host.swipe("up");
        assertEquals("没有更多数据", host.toast());
        assertTrue(host.has("问题25"));
    }

    @Test
    public void qaPairIsAddedAndEdited() {
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        host.tap("add_diy");
        host.type("question", " 你叫什么名字 ").type("answer", "我叫布丁").tap("butn_right").settle(1);
        assertEquals(text(R.string.post_answer_success), host.toast());
        assertEquals(QueAndAnswerListActivity.class, host.top().getClass());
        assertEquals("你叫什么名字", robot.qa.get(0).get("question").getAsString());
        assertTrue(host.has("我叫布丁"));

        int id = robot.qa.get(0).get("id").getAsInt();
        host.tap("你叫什么名字");
        assertEquals("我叫布丁", host.text("answer"));
        host.type("answer", "我是家里的机器人").tap("butn_right").settle(1);
        assertEquals(1, robot.qa.size());
        assertEquals(id, robot.qa.get(0).get("id").getAsInt());
        assertEquals("我是家里的机器人", robot.qa.get(0).get("response").getAsString());
        assertTrue(host.has("我是家里的机器人"));
    }

    @Test
    public void qaPairNeedsBothPartsAndANewQuestion() {
        qa("几点了", "自己看表");
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        host.tap("add_diy");
        host.type("question", "你好").type("answer", "   ").tap("butn_right");
        assertEquals(text(R.string.content_can_not_null), host.toast());
        assertEquals(1, robot.qa.size());

        host.type("question", "几点了").type("answer", "现在是下午").tap("butn_right").settle(1);
        assertEquals("布丁已收录相同的问题和答案", host.toast());
        assertEquals(QueAndAnsActivity.class, host.top().getClass());
        assertEquals("自己看表", robot.qa.get(0).get("response").getAsString());
    }

    @Test
    public void tickedQaPairsAreDeleted() {
        qa("问题一", "回答一");
        qa("问题二", "回答二");
        qa("问题三", "回答三");
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        host.tap("butn_right");
        ListView list = (ListView) host.find("list");
        List<String> ticked = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount() && ticked.size() < 2; i++) {
            View box = list.getChildAt(i).findViewById(R.id.check_msg);
            if (box != null) {
                box.performClick();
                ticked.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.question)).getText().toString());
            }
        }
        host.tap("delete_msg").settle(1);
        assertEquals(1, robot.qa.size());
        String left = robot.qa.get(0).get("question").getAsString();
        assertFalse(ticked.contains(left));
        assertTrue(host.has(left));
        assertFalse(host.has(ticked.get(0)));
        assertEquals(1, AccountUtil.getResponseMap().get("PD1002").size());
    }

    @Test
    public void loadingMoreAfterADeleteSkipsNoPair() {
        for (int i = 1; i <= 25; i++) {
            qa("问题" + i, "回答" + i);
        }
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        host.tap("butn_right");
        ListView list = (ListView) host.find("list");
        int ticked = 0;
        for (int i = 0; i < list.getChildCount() && ticked < 2; i++) {
            View box = list.getChildAt(i).findViewById(R.id.check_msg);
            if (box != null) {
                box.performClick();
                ticked++;
            }
        }
        host.tap("delete_msg").settle(1);
        assertEquals(23, robot.qa.size());

        host.tap("butn_right");
        host.swipe("up").swipe("up");
        assertEquals(23 + 1, list.getAdapter().getCount());
    }

    @Test
    public void qaPairTickedBeforeCancellingIsNotDeleted() {
        qa("问题一", "回答一");
        qa("问题二", "回答二");
        Host host = home();
        host.tap("item_menu").tap("item_one").settle(1);
        host.tap("butn_right");
        tickQa(host, "问题一");
        host.tap("butn_right").tap("butn_right");
        tickQa(host, "问题二");
        host.tap("delete_msg").settle(1);
        assertEquals(1, robot.qa.size());
        assertEquals("问题一", robot.qa.get(0).get("question").getAsString());
    }

    private static void tickQa(Host host, String question) {
        ListView list = (ListView) host.find("list");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView q = (TextView) list.getChildAt(i).findViewById(R.id.question);
            if (q != null && question.equals(q.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.check_msg).performClick();
            }
        }
        host.settle(0.2);
    }

    /** Holds the record button for the given time of recording; the microphone's AMR frames land in the recorder's file. */
    private byte[] hold(Host host, double seconds) throws Exception {
        View button = host.find("recordButton");
        String before = AudioManager.getInstance().getCurrentFilePath();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitUntil(() -> !equal(before, AudioManager.getInstance().getCurrentFilePath()), 3); // the long press starts the recorder
        host.settle(seconds);
        // Robolectric's MediaRecorder writes nothing: the test writes what the encoder would
        byte[] amr = new byte[6 + 32 * (int) (seconds * 50)];
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3C; // 12.2 kbit/s frame header
        }
        File file = new File(AudioManager.getInstance().getCurrentFilePath());
        Files.write(file.toPath(), amr);
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle(0.5);
        return amr;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Test
    public void voiceNoteIsRecordedAndSent() throws Exception {
        Host host = home();
        host.tap("item_menu").tap("item_two");
        byte[] amr = hold(host, 1.5);
        assertTrue(host.has("playButton"));
        String path = AudioManager.getInstance().getCurrentFilePath();
        host.tap("conform").settle(1.5);
        assertEquals(text(R.string.voice_upload_suc), host.toast());
        assertFalse(host.has("recordButton"));
        assertEquals(1, commands(robot, "message/add").size());
        String voice = commands(robot, "message/add").get(0).get("voice").getAsString();
        assertArrayEquals(amr, store.files.get(voice.substring(voice.indexOf("/files/") + 7)));
        assertFalse(new File(path).exists());
    }

    @Test
    public void voiceNoteShorterThanHalfASecondIsDropped() throws Exception {
        Host host = home();
        host.tap("item_menu").tap("item_two");
        hold(host, 0.1);
        assertEquals(text(R.string.recorder_duration_tooshort), host.text("recorde_voice_tip"));
        assertFalse(host.has("conform"));
        assertEquals(null, AudioManager.getInstance().getCurrentFilePath()); // the recording is deleted
        assertTrue(commands(robot, "message/add").isEmpty());
    }

    @Test
    public void characterIsChosenOnlyWithTheDisclaimerTicked() {
        Host host = home();
        host.tap("butn_left").tap("layout_setting_normal").tap("layout_choose_character");
        host.tap("character_crazy");
        host.tap("layout_declare").tap("sure");
        assertEquals(text(R.string.must_agreement), host.toast());
        assertEquals(0, robot.chatLevel);

        host.tap("layout_declare").tap("sure");
        assertTrue(host.has(text(R.string.crazy_tip)));
        host.tap("confirm").settle(1);
        assertEquals(10, robot.chatLevel);
        assertEquals(SettingNomalActivity.class, host.top().getClass());
        assertTrue(host.has("逗比"));
    }
}
