/*
 * Registers SocialViewModel through two Dagger modules keyed by the same LazyClassKey. BindsModule
 * puts the instance into a map of ViewModel, and KeyModule puts true into a map of Boolean.
 */
package com.norbelix.reader.ui.screens.social;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SocialViewModel_HiltModules {
  /**
   * The private constructor blocks instances of this holder class.
   */
  private SocialViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SocialViewModel.class)
    public abstract ViewModel binds(SocialViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SocialViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
