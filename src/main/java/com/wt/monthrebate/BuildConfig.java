package com.wt.monthrebate;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
