/*
 * Registers NotesViewModel with Hilt. BindsModule contributes it to the ViewModel map under its
 * class key, and KeyModule contributes true under the same key, flagging the class as injectable.
 */
package com.norbelix.reader.ui.screens.notes;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotesViewModel_HiltModules {
    private NotesViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        /**
         * The method needs no body, because Dagger uses its parameter as the map value.
         */
        @Binds
        @IntoMap
        @LazyClassKey(NotesViewModel.class)
        public abstract ViewModel binds(NotesViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(NotesViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
