package com.velritix.family.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.velritix.family.AppConfig;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.activity.HelpActivity;
import com.velritix.family.activity.HomeActivity;
import com.velritix.family.activity.LoginActivity;
import com.velritix.family.activity.SkillActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import server.Store;

/** Usage analytics (Umeng), push arrival statistics. */
public class StatisticsTest extends Stage {

    @Test
    public void analyticsCallsRunWithoutAnAppKey() {
        Store.User u = account("13900000011", "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = login("13900000011", "secret1");
        host.waitFor("skill", 5);
        assertEquals(HomeActivity.class, host.top().getClass());

        host.tap("skill"); // skill_enter
        assertEquals(SkillActivity.class, host.settleAndTop(1));
        host.tap("help"); // help_enter
        assertEquals(HelpActivity.class, host.settleAndTop(1));
        host.back().back();
        assertEquals(HomeActivity.class, host.settleAndTop(1));

        // Umeng keeps the times of the BaseActivity screens (onResume/onPause); without an app key it
        // starts no session and sends nothing
        String pages = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE)
                .getString("activities", "");
        for (Class<?> screen : new Class<?>[]{LoginActivity.class, HomeActivity.class, HelpActivity.class}) {
            assertTrue(pages, pages.contains(screen.getName()));
        }
    }

    @Test
    public void theStatisticsPushAfterLoginIsReported() {
        Store.User u = account("13900000012", "secret1", "乙");
        Host host = login("13900000012", "secret1");
        // the push channel bound after the login brings the server's statistics push
        host.waitUntil(() -> !logged("apppush").isEmpty(), 10);

        List<JsonObject> reports = logged("apppush");
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals(u.id, report.get("myid").getAsString());
        assertTrue(Integer.parseInt(report.get("mid").getAsString()) > 0);
        assertEquals("wifi", report.get("net").getAsString());
        assertEquals("com.velritix.family", report.get("app").getAsString());
        assertEquals(AppConfig.CLIENT_VERSION_NAME + "." + AppConfig.CLIENT_VERSION_CODE, report.get("appver").getAsString());
        assertEquals(Build.MODEL, report.get("model").getAsString());
        assertEquals("Android", report.get("os").getAsString());
        assertEquals(Build.VERSION.RELEASE, report.get("osver").getAsString());
        long sent = report.get("svrtm").getAsLong(), arrived = report.get("tm").getAsLong();
        assertTrue(sent <= arrived && arrived - sent < 60 && Math.abs(System.currentTimeMillis() / 1000 - arrived) < 60);
    }

    @Test
    public void aModelNameWithASpaceIsStillReported() {
        ShadowBuild.setModel("Pixel 7");
        account("13900000013", "secret1", "丙");
        Host host = login("13900000013", "secret1");
        assertTrue(host.waitUntil(() -> !logged("apppush").isEmpty(), 10));
        assertEquals("Pixel 7", logged("apppush").get(0).get("model").getAsString());
    }
}
