package com.nordatra.commonapi.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class MD5UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textDigestsAreLowerCaseHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
        assertEquals("622b43dc6337cf2ae6e0600d5db07483", MD5Util.md5("家庭"));
    }

    @Test
    public void fileDigestIsThatOfItsContent() throws Exception {
        File file = folder.newFile("update.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals(MD5Util.md5("abc"), MD5Util.getInstance().getFileHash(file.getAbsolutePath()));
        assertNull(MD5Util.getInstance().getFileHash(new File(folder.getRoot(), "missing").getAbsolutePath()));
    }
}
