package com.brarimex.nbgy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.brarimex.nbgy";
  public static final String BUILD_TYPE = "releaseCXNOICON";
  public static final String FLAVOR = "cxn";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "3.12";
}
