package com.google.firebase.p;

/** A library's name and version, as registered for the user agent. */
public final class LibraryVersion {

  private final String libraryName;
  private final String version;

  private LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  static LibraryVersion create(String libraryName, String version) {
    return new LibraryVersion(libraryName, version);
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }
}
