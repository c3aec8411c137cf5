/*
 * Declares two Dagger modules keyed by SettingsPasswordViewModel's class. BindsModule puts the
 * injected view model into a ViewModel map. KeyModule puts a constant true into a Boolean map
 * under the same key.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsPasswordViewModel_HiltModules {
  /**
   * A private constructor means this type only groups the nested modules and is never
   * instantiated.
   */
  private SettingsPasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SettingsPasswordViewModel.class)
    public abstract ViewModel binds(SettingsPasswordViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SettingsPasswordViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
