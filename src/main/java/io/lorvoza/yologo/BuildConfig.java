package io.lorvoza.yologo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.lorvoza.yolo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.1.0";
  // Fields from build type: release
  public static final String BASE_URL = "https://api.walletvendor.example/bacs/";
  public static final String BIZ_URL = "https://api.walletvendor.example/bacs/";
  public static final String MOBILE_URL = "https://api.walletvendor.example/bacs/";
}
