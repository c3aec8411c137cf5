/*
 * Produces HelpCenterViewModel objects for Dagger from a held FeedbackRepository provider. get()
 * reads the provider and passes the result to newInstance, which calls the constructor.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.repository.FeedbackRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpCenterViewModel_Factory implements Factory<HelpCenterViewModel> {
  private final Provider<FeedbackRepository> feedbackRepositoryProvider;

  public HelpCenterViewModel_Factory(Provider<FeedbackRepository> feedbackRepositoryProvider) {
    this.feedbackRepositoryProvider = feedbackRepositoryProvider;
  }

  @Override
  public HelpCenterViewModel get() {
    // Reads the provider anew on each call and returns a new HelpCenterViewModel; any sharing of
    // the repository comes from the provider's scope.
    return newInstance(feedbackRepositoryProvider.get());
  }

  public static HelpCenterViewModel_Factory create(
      Provider<FeedbackRepository> feedbackRepositoryProvider) {
    return new HelpCenterViewModel_Factory(feedbackRepositoryProvider);
  }

  public static HelpCenterViewModel newInstance(FeedbackRepository feedbackRepository) {
    return new HelpCenterViewModel(feedbackRepository);
  }
}
