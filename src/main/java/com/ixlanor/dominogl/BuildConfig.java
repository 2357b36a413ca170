package com.ixlanor.dominogl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlanor.dominogl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dmno_release";
  public static final int VERSION_CODE = 2270;
  public static final String VERSION_NAME = "2.27";
}
