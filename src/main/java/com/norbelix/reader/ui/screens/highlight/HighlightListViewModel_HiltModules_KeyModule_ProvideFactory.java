/*
 * Serves KeyModule's true marker through the Factory interface, and create() always returns the
 * same stateless instance.
 */
package com.norbelix.reader.ui.screens.highlight;

import dagger.internal.Factory;

public final class HighlightListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HighlightListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HighlightListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class builds INSTANCE lazily on the first create() call, and class
   * initialization guarantees a single instance across threads.
   */
  private static final class InstanceHolder {
    private static final HighlightListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HighlightListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
