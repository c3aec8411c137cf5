/*
 * Creates BindEmailViewModel for Dagger. Its constructor takes no dependencies, so create() hands
 * out one shared factory, and each get() still returns a fresh view model.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class BindEmailViewModel_Factory implements Factory<BindEmailViewModel> {
  @Override
  public BindEmailViewModel get() {
    return newInstance();
  }

  public static BindEmailViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BindEmailViewModel newInstance() {
    return new BindEmailViewModel();
  }

  private static final class InstanceHolder {
    private static final BindEmailViewModel_Factory INSTANCE = new BindEmailViewModel_Factory();
  }
}
