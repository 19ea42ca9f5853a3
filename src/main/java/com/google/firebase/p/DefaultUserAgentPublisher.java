package com.google.firebase.p;

import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/** Builds a user agent string from the registered library versions. */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String libraryUserAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar registrar) {
    libraryUserAgent = toUserAgent(libraries);
    this.registrar = registrar;
  }

  /**
   * Returns a component providing {@link UserAgentPublisher}:
   *
   * <ul>
   *   <li>Requires set of {@link LibraryVersion} components.
   * </ul>
   */
  public static com.google.firebase.components.Component<UserAgentPublisher> component() {
    com.google.firebase.components.Component.Builder<UserAgentPublisher> builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(UserAgentPublisherFactory.getInstance());
    return builder.build();
  }

  /**
   * Joins entries as getLibraryName()/getVersion() with single spaces between; entries x,1 and y,2 give x/1 y/2.
   */
  private static String toUserAgent(Set<LibraryVersion> libraries) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryVersion library = iterator.next();
      sb.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getUserAgent() {
    // Registrar entries are read on every call and appended after a space; the part built at
    // construction never changes.
    if (registrar.getRegisteredVersions().isEmpty()) {
      return libraryUserAgent;
    }
    return libraryUserAgent + " " + toUserAgent(registrar.getRegisteredVersions());
  }
}
