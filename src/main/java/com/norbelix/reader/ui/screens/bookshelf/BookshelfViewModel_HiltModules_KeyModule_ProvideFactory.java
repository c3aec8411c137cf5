/*
 * Exposes the bookshelf KeyModule.provide() to Dagger as a Factory<Boolean>, shared through one
 * lazily created instance.
 */
package com.norbelix.reader.ui.screens.bookshelf;

import dagger.internal.Factory;

public final class BookshelfViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BookshelfViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Loading InstanceHolder on the first call lets the JVM build INSTANCE exactly once and
    // thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BookshelfViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BookshelfViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookshelfViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
