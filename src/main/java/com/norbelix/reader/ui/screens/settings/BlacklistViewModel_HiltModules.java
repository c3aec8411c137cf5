/*
 * Contributes BlacklistViewModel to Dagger's class-keyed maps twice: a constant true into a
 * Boolean map through KeyModule and the injected instance as a ViewModel through BindsModule.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlacklistViewModel_HiltModules {
  private BlacklistViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlacklistViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * The abstract binds method has no body; Dagger reads its parameter and return types to expose
   * an injected BlacklistViewModel as a ViewModel map value.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BlacklistViewModel.class)
    public abstract ViewModel binds(BlacklistViewModel vm);
  }
}
