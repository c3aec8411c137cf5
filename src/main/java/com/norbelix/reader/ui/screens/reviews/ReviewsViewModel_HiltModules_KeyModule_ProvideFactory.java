/*
 * Hands Dagger the constant true that KeyModule contributes for ReviewsViewModel, wrapped as a
 * Factory of Boolean that callers share as one instance.
 */
package com.norbelix.reader.ui.screens.reviews;

import dagger.internal.Factory;

public final class ReviewsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReviewsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReviewsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized only on its first use, so this single instance is built on
     * the first create() call.
     */
    private static final ReviewsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReviewsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
