/*
 * Exposes the true flag from NotesViewModel_HiltModules.KeyModule as a Dagger Factory. create()
 * returns a single shared instance because the factory has no fields.
 */
package com.norbelix.reader.ui.screens.notes;

import dagger.internal.Factory;

public final class NotesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static NotesViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return NotesViewModel_HiltModules.KeyModule.provide();
    }

    /**
     * INSTANCE is built on the first create() call, once, during class initialisation.
     */
    private static final class InstanceHolder {
        private static final NotesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotesViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
