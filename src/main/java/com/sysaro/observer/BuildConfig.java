package com.sysaro.observer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sysaro.observer";
  public static final String BUILD_TYPE = "release";
}
