/*
 * Adds BindEmailViewModel to two Dagger map multibindings under its class key: a fixed true in the
 * Boolean map through KeyModule, and the injected instance as a ViewModel through BindsModule.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BindEmailViewModel_HiltModules {
  private BindEmailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BindEmailViewModel.class)
    public static boolean provide() {
      // Every call returns the same true, so the entry's value carries no choice; the key alone
      // marks the class.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BindEmailViewModel.class)
    public abstract ViewModel binds(BindEmailViewModel vm);
  }
}
