/*
 * Supplies two Dagger modules for TopicBlockViewModel keyed by its class. One contributes the view
 * model to a ViewModel map, and the other contributes a constant true to a Boolean map under the
 * same key.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicBlockViewModel_HiltModules {
  /**
   * The private constructor leaves this type as a container for the nested modules.
   */
  private TopicBlockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TopicBlockViewModel.class)
    public abstract ViewModel binds(TopicBlockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TopicBlockViewModel.class)
    public static boolean provide() {
      // Constant result, so the Boolean map entry for TopicBlockViewModel is always true.
      return true;
    }
  }
}
