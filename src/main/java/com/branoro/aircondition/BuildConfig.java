package com.branoro.aircondition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.aircondition";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nethomeplus";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "v64_20170817_01";
}
