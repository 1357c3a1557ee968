package co.evmetec.android.rkpos2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.evmetec.android.rkpos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 608;
  public static final String VERSION_NAME = "3.3.8-2.2.6";
}
