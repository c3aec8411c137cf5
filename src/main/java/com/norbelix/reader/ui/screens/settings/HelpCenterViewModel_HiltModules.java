/*
 * Registers HelpCenterViewModel under its class key in two Dagger maps: a Boolean map that always
 * holds true for it, and a ViewModel map that holds the injected instance.
 */
package com.norbelix.reader.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HelpCenterViewModel_HiltModules {
  private HelpCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HelpCenterViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger reads the binding from the signature: the injected HelpCenterViewModel becomes the
     * ViewModel value for this class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HelpCenterViewModel.class)
    public abstract ViewModel binds(HelpCenterViewModel vm);
  }
}
