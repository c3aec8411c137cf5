/*
 * Supplies the true flag from MessagesNewViewModel_HiltModules.KeyModule as a Dagger Factory.
 * create() returns one shared instance, since the factory holds no state.
 */
package com.norbelix.reader.ui.screens.messages;

import dagger.internal.Factory;

public final class MessagesNewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static MessagesNewViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return MessagesNewViewModel_HiltModules.KeyModule.provide();
    }

    /**
     * The holder class defers creating INSTANCE until create() first touches it. JVM class
     * initialisation then runs that creation once.
     */
    private static final class InstanceHolder {
        private static final MessagesNewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessagesNewViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
