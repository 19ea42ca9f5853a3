package com.google.firebase.p;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The process-wide registrar of library versions; entries added to b() show in every user agent. */
public class d_2 {

  private static volatile d_2 a;

  private final Set<f_2> b = new CopyOnWriteArraySet<>();

  d_2() {}

  public static d_2 a() {
    d_2 instance = a;
    if (instance == null) {
      synchronized (d_2.class) {
        instance = a;
        if (instance == null) {
          a = instance = new d_2();
        }
      }
    }
    return instance;
  }

  public Set<f_2> b() {
    return b;
  }
}
