/*
 * Wraps the constant true from DeleteAccountViewModel's KeyModule as a Dagger Factory of Boolean.
 * create() always returns the same holder-held instance, and get() boxes the value.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeleteAccountViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on first access, so this instance is built on the first
     * create() call.
     */
    private static final DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
