package com.cydelio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "za.co.brivevik.android.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1069;
  public static final String VERSION_NAME = "10.10";
}
