/*
 * Registers SettingsPhoneViewModel with Dagger through two modules that share its class as the map
 * key. One binds the view model into a ViewModel map, and the other contributes the constant true
 * to a Boolean map.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsPhoneViewModel_HiltModules {
  /**
   * The private constructor keeps this type a namespace for its modules only.
   */
  private SettingsPhoneViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SettingsPhoneViewModel.class)
    public abstract ViewModel binds(SettingsPhoneViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SettingsPhoneViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
