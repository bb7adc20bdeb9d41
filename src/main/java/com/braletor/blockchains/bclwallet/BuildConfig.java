package com.braletor.blockchains.bclwallet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.braletor.blockchains.bclwallet";
  public static final String LIBRARY_PACKAGE_NAME = "com.braletor.blockchains.bclwallet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0.1.2";
  public static final String BUILD_WEB_URL = "";
  public static final Boolean BUILD_REMOTE = Boolean.parseBoolean("false");
}
