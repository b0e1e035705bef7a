package com.bratelor.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.bratelor.app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  
  // Version info
  public static final String VERSION_NAME = "1.8.0";
  public static final int VERSION_CODE = 15;
}
