package com.vellatra.eschool;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vellatra.eschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yinyonghui";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1.0";
}
