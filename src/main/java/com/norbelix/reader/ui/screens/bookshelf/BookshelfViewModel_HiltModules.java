/*
 * Registers BookshelfViewModel under its class key in two Dagger map multibindings: KeyModule
 * contributes a marker entry, and BindsModule contributes the ViewModel binding.
 */
package com.norbelix.reader.ui.screens.bookshelf;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BookshelfViewModel_HiltModules {
  private BookshelfViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookshelfViewModel.class)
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
    @LazyClassKey(BookshelfViewModel.class)
    public abstract ViewModel binds(BookshelfViewModel vm);
  }
}
