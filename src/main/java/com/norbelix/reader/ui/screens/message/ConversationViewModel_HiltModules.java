/*
 * Registers ConversationViewModel with Hilt's view model maps. BindsModule adds it as a ViewModel
 * entry keyed by its class, and KeyModule adds a true flag under the same key, which marks it as a
 * Hilt-injectable view model.
 */
package com.norbelix.reader.ui.screens.message;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConversationViewModel_HiltModules {
    private ConversationViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(ConversationViewModel.class)
        public abstract ViewModel binds(ConversationViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(ConversationViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
