/*
 * Registers MainViewModel under its class key in two Dagger maps. BindsModule maps the key to the
 * instance as a ViewModel, and KeyModule records the same key with a true marker.
 */
package com.norbelix.reader.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    public static boolean provide() {
      // The value itself carries no information; what matters is that an entry exists under
      // MainViewModel's key.
      return true;
    }
  }
}
