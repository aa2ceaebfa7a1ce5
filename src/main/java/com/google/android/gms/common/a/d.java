package com.google.android.gms.common.a;

import androidx.collection.SimpleArrayMap;

public class d {

  private final int b;
  private final long a;
  private final SimpleArrayMap<String, Long> c;

  public d() {
    this.a = 60000l;
    this.b = 10;
    this.c = new SimpleArrayMap<String, Long>(b);
  }

  public d(int capacity, long timeout) {
    this.a = timeout;
    this.b = capacity;
    this.c = new SimpleArrayMap<String, Long>();
  }
}
