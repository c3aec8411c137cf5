/*
 * Builds ReaderRouteViewModel from a single UserShelfBookDao. get() reads the DAO from its
 * provider and passes it to newInstance(), which constructs a new view model on every call.
 */
package com.norbelix.reader.ui.screens.reader;

import com.norbelix.reader.data.local.db.UserShelfBookDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderRouteViewModel_Factory implements Factory<ReaderRouteViewModel> {
  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  public ReaderRouteViewModel_Factory(Provider<UserShelfBookDao> userShelfBookDaoProvider) {
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
  }

  @Override
  public ReaderRouteViewModel get() {
    // The provider is queried again on each call; this factory caches neither the DAO nor the view
    // model.
    return newInstance(userShelfBookDaoProvider.get());
  }

  public static ReaderRouteViewModel_Factory create(
      Provider<UserShelfBookDao> userShelfBookDaoProvider) {
    return new ReaderRouteViewModel_Factory(userShelfBookDaoProvider);
  }

  /**
   * This lets a caller that already has the DAO build the view model without a provider.
   */
  public static ReaderRouteViewModel newInstance(UserShelfBookDao userShelfBookDao) {
    return new ReaderRouteViewModel(userShelfBookDao);
  }
}
