/*
 * Holds a capacity, a long timeout and an empty String-to-Long map; the no-argument constructor
 * uses 10 and 60000 and presizes the map to the capacity.
 */
package com.google.android.gms.common.a;

import androidx.collection.SimpleArrayMap;

public class d {

  private final int capacity;
  private final long timeout;
  private final SimpleArrayMap<String, Long> map;

  public d() {
    this.timeout = 60000l;
    this.capacity = 10;
    this.map = new SimpleArrayMap<String, Long>(capacity);
  }

  public d(int capacity, long timeout) {
    this.timeout = timeout;
    this.capacity = capacity;
    this.map = new SimpleArrayMap<String, Long>();
  }
}
