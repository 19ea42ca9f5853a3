package com.google.firebase.p;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/** Builds a user agent string from the registered library versions. */
public class c_2 implements i_2 {

  private final String a;
  private final d_2 b_3;

  c_2(Set<f_2> libraries, d_2 registrar) {
    a = d(libraries);
    this.b_3 = registrar;
  }

  /**
   * Returns a component providing {@link i_2}:
   *
   * <ul>
   *   <li>Requires set of {@link f_2} components.
   * </ul>
   */
  public static com.google.firebase.components.Component<i_2> b() {
    com.google.firebase.components.Component.Builder<i_2> builder = com.google.firebase.components.Component.builder(i_2.class);
    builder.add(Dependency.setOf(f_2.class));
    builder.factory(com.google.firebase.p.b.b());
    return builder.build();
  }

  /**
   * Joins entries as b()/c() with single spaces between; entries x,1 and y,2 give x/1 y/2.
   */
  private static String d(Set<f_2> libraries) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<f_2> iterator = libraries.iterator(); iterator.hasNext(); ) {
      f_2 library = iterator.next();
      sb.append(library.b()).append('/').append(library.c());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String a() {
    // Registrar entries are read on every call and appended after a space; the part built at
    // construction never changes.
    if (b_3.b().isEmpty()) {
      return a;
    }
    return a + " " + d(b_3.b());
  }
}
