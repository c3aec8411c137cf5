/*
 * Registers MessagesViewModel with Hilt. BindsModule maps its class key to the instance as a
 * ViewModel, and KeyModule maps the same key to true, which marks it for Hilt's view model lookup.
 */
package com.norbelix.reader.ui.screens.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagesViewModel_HiltModules {
    /**
     * The constructor is private because the type only groups the two nested modules.
     */
    private MessagesViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(MessagesViewModel.class)
        public abstract ViewModel binds(MessagesViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(MessagesViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
