package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Dependency;

/** Registers library versions as components. */
public class h_2 {

  /** Allows to extract a version from a generic object. */
  public interface a<T> {
    String a(T input);
  }

  /**
   * Returns a component that holds a {@link f_2} with the library's name and version.
   *
   * @param name the library's name.
   * @param version the library's version.
   */
  public static com.google.firebase.components.Component<?> a(String name, String version) {
    // The version is known up front, so the component holds a ready instance and declares no
    // dependencies.
    return com.google.firebase.components.Component.intoSet(f_2.a(name, version), f_2.class);
  }

  /**
   * Returns a component that builds a {@link f_2} by extracting the version out of the
   * {@link Context}.
   *
   * @param libraryName the library's name.
   * @param versionExtractor a way to extract a version from the context.
   */
  public static com.google.firebase.components.Component<?> b(
      String libraryName, a<Context> versionExtractor) {
    com.google.firebase.components.Component.Builder<f_2> builder = com.google.firebase.components.Component.intoSetBuilder(f_2.class);
    builder.add(Dependency.required(Context.class));
    // The extractor runs only when the container builds the component, using the Context declared
    // above.
    builder.factory(
        container ->
            f_2.a(libraryName, versionExtractor.a((Context) container.get(Context.class))));
    return builder.build();
  }
}
