package com.velritix.family.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordatra.commonapi.secure.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasswordUtilTest {

    private static final String PHONE = "13800138000";

    private static int inSeconds(int seconds) {
        return (int) (System.currentTimeMillis() / 1000) + seconds;
    }

    @Test
    public void sentPasswordIsWhatAResetStores() {
        assertEquals("2ff8a39fd120153c413d526b22167ba7", PasswordUtil.getJuanPassword("123456"));
    }

    @Test
    public void codeMatchesTheServersHashOfCodeAndPhone() {
        String newcode = "e2601dec36e7fd49c5604336b31a0755"; // md5("1234" + PHONE)
        assertTrue(PasswordUtil.checkVCode(newcode, "1234", PHONE, inSeconds(300)));
        assertTrue(PasswordUtil.checkVCode(newcode.toUpperCase(), "1234", PHONE, 0));
        assertFalse(PasswordUtil.checkVCode(newcode, "1243", PHONE, inSeconds(300)));
        assertFalse(PasswordUtil.checkVCode(newcode, "1234", "13800138001", inSeconds(300)));
    }

    @Test
    public void expiredOrMissingCodesFail() {
        String newcode = MD5Util.md5("1234" + PHONE);
        assertFalse(PasswordUtil.checkVCode(newcode, "1234", PHONE, inSeconds(-1)));
        assertFalse(PasswordUtil.checkVCode(null, "1234", PHONE, inSeconds(300)));
        assertFalse(PasswordUtil.checkVCode(newcode, "", PHONE, inSeconds(300)));
    }
}
