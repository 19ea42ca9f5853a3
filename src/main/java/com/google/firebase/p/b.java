package com.google.firebase.p;

final class b implements com.google.firebase.components.ComponentFactory<i_2> {
  /**
   * Stateless, so one shared instance serves every registration.
   */
  private static final b a = new b();

  private b() {}

  public static com.google.firebase.components.ComponentFactory<i_2> b() {
    return a;
  }

  @Override
  public i_2 create(com.google.firebase.components.ComponentContainer container) {
    // Reads the f_2 set once, when the container builds the component.
    return new c_2(container.setOf(f_2.class), d_2.a());
  }
}
