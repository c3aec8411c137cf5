/*
 * Registers BookDetailViewModel under its class key in Dagger's class-keyed maps. The outer class
 * and both nested modules have private constructors, so Dagger only reads their binding
 * declarations and never instantiates them.
 */
package com.norbelix.reader.ui.screens.bookdetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BookDetailViewModel_HiltModules {
  private BookDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This is a binding, not a provider method: whatever Dagger supplies for BookDetailViewModel
     * is exposed as a ViewModel under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BookDetailViewModel.class)
    public abstract ViewModel binds(BookDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookDetailViewModel.class)
    public static boolean provide() {
      // Only the presence of this entry matters; true is a fixed marker.
      return true;
    }
  }
}
