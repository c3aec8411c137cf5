/*
 * Declares two Dagger modules that register BookSearchViewModel under one class key. KeyModule
 * adds a constant true entry to a boolean map. BindsModule adds the injected instance, typed as
 * ViewModel, to a ViewModel map under the same key.
 */
package com.norbelix.reader.ui.screens.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BookSearchViewModel_HiltModules {
  private BookSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookSearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BookSearchViewModel.class)
    public abstract ViewModel binds(BookSearchViewModel vm);
  }
}
