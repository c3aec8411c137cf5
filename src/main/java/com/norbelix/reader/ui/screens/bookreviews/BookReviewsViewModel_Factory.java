/*
 * Builds BookReviewsViewModel instances for Dagger from two providers, a SavedStateHandle and a
 * UserApi. The constructor or create() stores the providers. get() pulls one value from each, in
 * parameter order, and passes them to newInstance, which calls the ViewModel constructor.
 */
package com.norbelix.reader.ui.screens.bookreviews;

import androidx.lifecycle.SavedStateHandle;

import com.norbelix.reader.data.api.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookReviewsViewModel_Factory implements Factory<BookReviewsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<UserApi> userApiProvider;

  public BookReviewsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserApi> userApiProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.userApiProvider = userApiProvider;
  }

  @Override
  public BookReviewsViewModel get() {
    // Each call resolves both providers again and returns a new ViewModel, because nothing is
    // cached in this factory.
    return newInstance(savedStateHandleProvider.get(), userApiProvider.get());
  }

  public static BookReviewsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<UserApi> userApiProvider) {
    return new BookReviewsViewModel_Factory(savedStateHandleProvider, userApiProvider);
  }

  public static BookReviewsViewModel newInstance(SavedStateHandle savedStateHandle,
      UserApi userApi) {
    return new BookReviewsViewModel(savedStateHandle, userApi);
  }
}
