/*
 * Registers WordSearchViewModel in two maps keyed by its class. BindsModule maps the class to the
 * view model as a ViewModel, and KeyModule maps it to true to mark it as bound.
 */
package com.norbelix.reader.ui.screens.dictionary;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WordSearchViewModel_HiltModules {
  private WordSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WordSearchViewModel.class)
    public abstract ViewModel binds(WordSearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is the constant true, so it is the key's presence that matters, not the value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WordSearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
