package com.nordatra.commonapi.file;

/**
 * The device's storage can't be used (missing, read-only or failing).
 */
public class DeviceBrokenException extends Exception {

    private static final long serialVersionUID = 1L;
}
