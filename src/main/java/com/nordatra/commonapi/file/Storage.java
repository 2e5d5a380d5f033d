package com.nordatra.commonapi.file;

import android.os.Environment;

import java.io.File;

/**
 * Where the device's shared storage is.
 */
public class Storage {

    /**
     * Root of the shared (USB mass) storage, i.e. the primary external storage.
     */
    public static File getUSBPath() {
        return Environment.getExternalStorageDirectory();
    }
}
