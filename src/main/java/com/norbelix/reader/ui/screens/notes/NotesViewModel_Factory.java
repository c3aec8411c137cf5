/*
 * Builds NotesViewModel for Dagger from its single SentenceCommentApi dependency. get() resolves
 * the provider and passes the result to newInstance, which calls the constructor. create() wraps a
 * provider in a new factory.
 */
package com.norbelix.reader.ui.screens.notes;

import com.norbelix.reader.data.api.SentenceCommentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotesViewModel_Factory implements Factory<NotesViewModel> {
    private final Provider<SentenceCommentApi> sentenceCommentApiProvider;

    public NotesViewModel_Factory(Provider<SentenceCommentApi> sentenceCommentApiProvider) {
        this.sentenceCommentApiProvider = sentenceCommentApiProvider;
    }

    @Override
    public NotesViewModel get() {
        // A fresh view model is built on every call.
        return newInstance(sentenceCommentApiProvider.get());
    }

    public static NotesViewModel_Factory create(
            Provider<SentenceCommentApi> sentenceCommentApiProvider) {
        return new NotesViewModel_Factory(sentenceCommentApiProvider);
    }

    public static NotesViewModel newInstance(SentenceCommentApi sentenceCommentApi) {
        return new NotesViewModel(sentenceCommentApi);
    }
}
