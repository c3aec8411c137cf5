/*
 * Supplies the Boolean map value from UserHomeViewModel_HiltModules.KeyModule as a Dagger factory.
 * A single shared instance is returned from create(), and get() boxes the result of the static
 * provide(), which delegates to the module's method.
 */
package com.norbelix.reader.ui.screens.profile;

import dagger.internal.Factory;

/**
 * This factory holds no state, so one shared instance can serve every caller.
 */
public final class UserHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UserHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UserHomeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class is initialized on first access to INSTANCE, so the singleton is
   * created lazily and exactly once under the JVM's class-initialization rules.
   */
  private static final class InstanceHolder {
    private static final UserHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
