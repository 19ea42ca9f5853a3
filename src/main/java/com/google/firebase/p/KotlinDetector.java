package com.google.firebase.p;

public final class KotlinDetector {
  /** Returns the version in string format, or null when its class is missing. */
  public static String detectVersion() {
    // A missing class yields null here instead of failing the caller.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
