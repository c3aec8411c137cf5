/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, so get() always yields true. create() returns
 * a single shared instance, which holds no state.
 */
package com.norbelix.reader.ui.screens.reader;

import dagger.internal.Factory;

public final class PdfReadViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PdfReadViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PdfReadViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested class once, on first access from create(), so the instance is
   * created lazily and without locking.
   */
  private static final class InstanceHolder {
    private static final PdfReadViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PdfReadViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
