/*
 * Exposes KeyModule.provide() to Dagger as a Factory<Boolean>, shared through one lazily created
 * instance.
 */
package com.norbelix.reader.ui.screens.bookreviews;

import dagger.internal.Factory;

public final class BookReviewsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BookReviewsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on the first call, so the JVM builds INSTANCE once and
    // thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BookReviewsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BookReviewsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BookReviewsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
