/*
 * Registers PdfReadViewModel in two maps keyed by its class. BindsModule maps the class to the
 * injected view model as a ViewModel, and KeyModule maps the same class to a constant true.
 */
package com.norbelix.reader.ui.screens.reader;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PdfReadViewModel_HiltModules {
  /**
   * The private constructor means the outer class is only a container for the two nested modules.
   */
  private PdfReadViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PdfReadViewModel.class)
    public abstract ViewModel binds(PdfReadViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PdfReadViewModel.class)
    public static boolean provide() {
      // The value is always true; the entry's key is what carries meaning.
      return true;
    }
  }
}
