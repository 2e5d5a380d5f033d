/*
 * Compile-time flags and version strings; DEBUG is switched off.
 */
package com.nordatra.app;

public class DebugConstants {

  public static final boolean DEBUG = false;

  public static final String APP_VERSION = "1.0.0";

  public static final String APP_BUILD = "1196";

}
