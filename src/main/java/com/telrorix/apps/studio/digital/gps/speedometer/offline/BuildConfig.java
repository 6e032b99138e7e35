package com.telrorix.apps.studio.digital.gps.speedometer.offline;

/**
 * Automatic generated BuildConfig class.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telrorix.apps.digital.gps.speedometer.odometer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.8";
  public static final int VERSION_CODE = 39;
}
