package com.pritarel.airdoctor;

/**
 * Build constants for this build; static final primitives and strings are compile-time constants
 * and are inlined where they are used.
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.pritarel.airdoctor";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "google";

  public static final int VERSION_CODE = 26;

  public static final String VERSION_NAME = "2.0.15";

  public static final boolean ENABLE_LOG = false;
}
