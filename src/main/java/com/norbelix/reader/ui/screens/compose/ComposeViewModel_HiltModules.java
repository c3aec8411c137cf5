/*
 * Registers ComposeViewModel under its class key in two Dagger map multibindings: KeyModule adds a
 * marker entry, and BindsModule adds the ViewModel binding.
 */
package com.norbelix.reader.ui.screens.compose;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ComposeViewModel_HiltModules {
  private ComposeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ComposeViewModel.class)
    public static boolean provide() {
      // Constant marker value, and each call returns true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ComposeViewModel.class)
    public abstract ViewModel binds(ComposeViewModel vm);
  }
}
