/*
 * Registers ReaderRouteViewModel in two maps keyed by its class. BindsModule supplies the injected
 * view model as a ViewModel value, and KeyModule supplies a constant true under the same key.
 */
package com.norbelix.reader.ui.screens.reader;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReaderRouteViewModel_HiltModules {
  /**
   * The private constructor means the outer class is never instantiated; it only groups the
   * modules.
   */
  private ReaderRouteViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReaderRouteViewModel.class)
    public abstract ViewModel binds(ReaderRouteViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReaderRouteViewModel.class)
    public static boolean provide() {
      // The fixed true only marks the key; no other value is ever returned.
      return true;
    }
  }
}
