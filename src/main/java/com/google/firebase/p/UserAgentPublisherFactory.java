/*
 * Supplies the factory for the user agent component: each create call hands the container's
 * LibraryVersion set and the global registrar to a new DefaultUserAgentPublisher.
 */
package com.google.firebase.p;

import com.google.firebase.platforminfo.UserAgentPublisher;

final class UserAgentPublisherFactory implements com.google.firebase.components.ComponentFactory<UserAgentPublisher> {
  /**
   * One shared instance with no fields; the private constructor stops other classes making more.
   */
  private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

  private UserAgentPublisherFactory() {}

  public static com.google.firebase.components.ComponentFactory<UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  @Override
  public UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
    // Reads the LibraryVersion set once, when the container builds the component.
    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }
}
