package com.branerix.hms.housekeeping;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branerix.hms.housekeeping";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20230530;
  public static final String VERSION_NAME = "2023.05.30";
}
