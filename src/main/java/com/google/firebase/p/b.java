package com.google.firebase.p;

final class b implements com.google.firebase.components.h_2 {
  /**
   * Stateless, so one shared instance serves every registration.
   */
  private static final b a = new b();

  private b() {}

  public static com.google.firebase.components.h_2 b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Reads the f_2 set once, when the container builds the component.
    return new c_2(container.b(f_2.class), d_2.a());
  }
}
