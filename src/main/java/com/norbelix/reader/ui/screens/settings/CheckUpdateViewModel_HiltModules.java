/*
 * Puts CheckUpdateViewModel into two Dagger map multibindings keyed by its class: KeyModule maps
 * the key to a constant true, and BindsModule maps it to the injected instance typed as ViewModel.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CheckUpdateViewModel_HiltModules {
  private CheckUpdateViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CheckUpdateViewModel.class)
    public static boolean provide() {
      // Only the key matters here; the value is the same true on every call.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CheckUpdateViewModel.class)
    public abstract ViewModel binds(CheckUpdateViewModel vm);
  }
}
