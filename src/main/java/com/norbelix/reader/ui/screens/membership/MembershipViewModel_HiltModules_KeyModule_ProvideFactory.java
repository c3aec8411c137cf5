/*
 * Adapts the membership KeyModule's constant true entry to Factory<Boolean>. get boxes that value,
 * and create returns one shared instance instead of allocating a new factory.
 */
package com.norbelix.reader.ui.screens.membership;

import dagger.internal.Factory;

public final class MembershipViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MembershipViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MembershipViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder only when create first reads INSTANCE, so the single factory
   * is built lazily and exactly once.
   */
  private static final class InstanceHolder {
    private static final MembershipViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MembershipViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
