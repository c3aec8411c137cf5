/*
 * Creates PerformanceManager objects for Dagger from a single Context, read from the stored
 * provider when get is called. newInstance builds one directly from a Context already in hand.
 */
package com.norbelix.reader.ui.performance;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PerformanceManager_Factory implements Factory<PerformanceManager> {
  private final Provider<Context> contextProvider;

  public PerformanceManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PerformanceManager get() {
    // A new PerformanceManager is built on every call, and the Context is fetched each time rather
    // than kept.
    return newInstance(contextProvider.get());
  }

  public static PerformanceManager_Factory create(Provider<Context> contextProvider) {
    return new PerformanceManager_Factory(contextProvider);
  }

  public static PerformanceManager newInstance(Context context) {
    return new PerformanceManager(context);
  }
}
