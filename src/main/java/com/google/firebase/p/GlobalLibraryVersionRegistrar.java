/*
 * Holds one process-wide set of extra LibraryVersion entries, created lazily on the first
 * getInstance() call; callers add to the returned live set directly.
 */
package com.google.firebase.p;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The process-wide registrar of library versions; entries added to getRegisteredVersions() show in every user agent. */
public class GlobalLibraryVersionRegistrar {

  private static volatile GlobalLibraryVersionRegistrar instance;

  private final Set<LibraryVersion> registeredVersions = new CopyOnWriteArraySet<>();

  GlobalLibraryVersionRegistrar() {}

  public static GlobalLibraryVersionRegistrar getInstance() {
    // Double-checked locking: the volatile field is read once outside the lock, and again inside
    // it, so two racing threads build only one registrar.
    GlobalLibraryVersionRegistrar result = instance;
    if (result == null) {
      synchronized (GlobalLibraryVersionRegistrar.class) {
        result = instance;
        if (result == null) {
          instance = result = new GlobalLibraryVersionRegistrar();
        }
      }
    }
    return result;
  }

  public Set<LibraryVersion> getRegisteredVersions() {
    return registeredVersions;
  }
}
