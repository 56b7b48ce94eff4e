package com.quametec.xinhuar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quametec.xinhuar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c1";
  public static final int VERSION_CODE = 1000006;
  public static final String VERSION_NAME = "1.0.6";
}
