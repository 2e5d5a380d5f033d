package com.nordatra.commonapi.secure;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: of a text (UTF-8 bytes) or of a file's content.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static MD5Util instance;

    private MD5Util() {
    }

    public static synchronized MD5Util getInstance() {
        if (instance == null) {
            instance = new MD5Util();
        }
        return instance;
    }

    /**
     * MD5 of the UTF-8 bytes of text; "null" is hashed for a null text, as string concatenation would.
     */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        digest.update(String.valueOf(text).getBytes(Charset.forName("UTF-8")));
        return toHex(digest.digest());
    }

    /**
     * MD5 of the file's content, or null when the file can't be read.
     */
    public String getFileHash(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = newDigest();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
