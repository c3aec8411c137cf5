/*
 * Creates TopicBlockViewModel instances for Dagger from a TopicBlockRepository provider. The
 * provider is resolved lazily in get(). The static create() wraps a provider in a factory, and
 * newInstance() builds the view model from a repository the caller already has.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.repository.TopicBlockRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopicBlockViewModel_Factory implements Factory<TopicBlockViewModel> {
  private final Provider<TopicBlockRepository> topicBlockRepositoryProvider;

  public TopicBlockViewModel_Factory(
      Provider<TopicBlockRepository> topicBlockRepositoryProvider) {
    this.topicBlockRepositoryProvider = topicBlockRepositoryProvider;
  }

  @Override
  public TopicBlockViewModel get() {
    // The provider is consulted on every call, so each get() gives a distinct view model.
    // Repository sharing depends on how that provider is scoped.
    return newInstance(topicBlockRepositoryProvider.get());
  }

  public static TopicBlockViewModel_Factory create(
      Provider<TopicBlockRepository> topicBlockRepositoryProvider) {
    return new TopicBlockViewModel_Factory(topicBlockRepositoryProvider);
  }

  /**
   * This is the single place where the constructor is invoked, and get() reaches it too.
   */
  public static TopicBlockViewModel newInstance(TopicBlockRepository topicBlockRepository) {
    return new TopicBlockViewModel(topicBlockRepository);
  }
}
