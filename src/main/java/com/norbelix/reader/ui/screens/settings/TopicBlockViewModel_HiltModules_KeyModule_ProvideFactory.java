/*
 * Turns TopicBlockViewModel_HiltModules.KeyModule.provide() into a Dagger Factory of Boolean. Both
 * get() and the static provide() delegate there, so a single stateless instance is shared.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class TopicBlockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicBlockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicBlockViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the instance until create() first runs.
   */
  private static final class InstanceHolder {
    private static final TopicBlockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicBlockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
