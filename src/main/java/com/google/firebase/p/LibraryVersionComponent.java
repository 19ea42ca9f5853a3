package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Dependency;

/** Registers library versions as components. */
public class LibraryVersionComponent {

  /** Allows to extract a version from a generic object. */
  public interface VersionExtractor<T> {
    String extract(T input);
  }

  /**
   * Returns a component that holds a {@link LibraryVersion} with the library's name and version.
   *
   * @param name the library's name.
   * @param version the library's version.
   */
  public static com.google.firebase.components.Component<?> create(String name, String version) {
    // The version is known up front, so the component holds a ready instance and declares no
    // dependencies.
    return com.google.firebase.components.Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Returns a component that builds a {@link LibraryVersion} by extracting the version out of the
   * {@link Context}.
   *
   * @param libraryName the library's name.
   * @param versionExtractor a way to extract a version from the context.
   */
  public static com.google.firebase.components.Component<?> fromContext(
      String libraryName, VersionExtractor<Context> versionExtractor) {
    com.google.firebase.components.Component.Builder<LibraryVersion> builder = com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    // The extractor runs only when the container builds the component, using the Context declared
    // above.
    builder.factory(
        container ->
            LibraryVersion.create(libraryName, versionExtractor.extract(container.get(Context.class))));
    return builder.build();
  }
}
