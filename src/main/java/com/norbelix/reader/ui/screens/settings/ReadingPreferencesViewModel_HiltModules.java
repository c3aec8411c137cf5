/*
 * Places ReadingPreferencesViewModel in two Dagger map multibindings keyed by its class: KeyModule
 * supplies a constant true for the Boolean map, and BindsModule supplies the injected instance as
 * a ViewModel.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReadingPreferencesViewModel_HiltModules {
  private ReadingPreferencesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReadingPreferencesViewModel.class)
    public static boolean provide() {
      // The value is fixed; the entry's only information is the ReadingPreferencesViewModel key it
      // sits under.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReadingPreferencesViewModel.class)
    public abstract ViewModel binds(ReadingPreferencesViewModel vm);
  }
}
