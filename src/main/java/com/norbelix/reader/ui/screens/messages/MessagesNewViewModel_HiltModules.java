/*
 * Registers MessagesNewViewModel with Hilt. BindsModule puts it into the multibound ViewModel map
 * under its class key, and KeyModule puts true into a parallel map under the same key, so Hilt
 * recognises the class as injectable.
 */
package com.norbelix.reader.ui.screens.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagesNewViewModel_HiltModules {
    private MessagesNewViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(MessagesNewViewModel.class)
        public abstract ViewModel binds(MessagesNewViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(MessagesNewViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
