package com.belrero.gst;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
