package com.talvalia.hotels;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvalia.hotels";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 810;
  public static final String VERSION_NAME = "3.7.03";
}
