/*
 * Enters SecurityPreviewViewModel into two Dagger maps keyed by its class: KeyModule provides a
 * fixed true for the Boolean map, and BindsModule binds the injected instance as a ViewModel
 * value.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SecurityPreviewViewModel_HiltModules {
  private SecurityPreviewViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SecurityPreviewViewModel.class)
    public static boolean provide() {
      // The same true is returned on every call; only the key identifies the class.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SecurityPreviewViewModel.class)
    public abstract ViewModel binds(SecurityPreviewViewModel vm);
  }
}
