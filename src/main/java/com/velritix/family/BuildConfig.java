package com.velritix.family;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velritix.family";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pudding";
  public static final int VERSION_CODE = 1233;
  public static final String VERSION_NAME = "1.0.0.1233";
}
