package com.velritix.family.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velritix.family.Base;
import com.velritix.family.Host;
import com.velritix.family.Stage;

import org.junit.Test;

import server.Store;

/** The phone tells the server its Wi-Fi when it changes, its Wi-Fi MAC and its push channel. */
public class PhoneReportTest extends Stage {

    @Test
    public void aWifiChangeIsReportedOncePerTenSeconds() {
        Store.User u = account("13900000041", "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = login(u.phone, "secret1");
        assertTrue(host.waitFor("butn_left", 5));

        host.switchWifi("OfficeWiFi", "02:00:00:00:03:00");
        host.waitUntil(() -> !logged("wifichange").isEmpty(), 4);
        JsonObject report = logged("wifichange").get(0);
        assertEquals("OfficeWiFi", report.getAsJsonObject("current").get("ssid").getAsString());
        assertEquals("02:00:00:00:03:00", report.getAsJsonObject("current").get("mac").getAsString());
        assertEquals(0, report.getAsJsonArray("nearby").size());

        host.switchWifi("HomeWiFi", "02:00:00:00:01:00");
        host.settle(1);
        assertEquals(1, logged("wifichange").size());
    }

    @Test
    public void wifiMacAndPushChannelAreRegistered() {
        Store.User u = account("13900000042", "secret1", "甲");
        bind(u, "PD1002", true);
        Host host = login(u.phone, "secret1");
        assertTrue(host.waitFor("butn_left", 5));
        assertEquals(Base.BaiduBindData.getChannelId(), u.channel);

        u.wifimac = null;
        Host again = Host.launch();
        again.waitUntil(() -> u.wifimac != null, 5);
        assertEquals("02:00:00:00:02:00", u.wifimac);
    }
}
