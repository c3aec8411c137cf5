/*
 * Registers BookReviewsViewModel under its class key in two Dagger map multibindings: KeyModule
 * adds a marker entry, and BindsModule adds the ViewModel binding itself.
 */
package com.norbelix.reader.ui.screens.bookreviews;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BookReviewsViewModel_HiltModules {
  private BookReviewsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BookReviewsViewModel.class)
    public static boolean provide() {
      // The value is a constant marker, and each call returns true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BookReviewsViewModel.class)
    public abstract ViewModel binds(BookReviewsViewModel vm);
  }
}
