package ch.belvavio.liquid;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ch.belvavio.liquid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 300001;
  public static final String VERSION_NAME = "1.2.5";
}
