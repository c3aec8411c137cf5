/*
 * Produces a UserShelfRepository from the user shelf book DAO, the remote UserApi, the reading
 * progress DAO and the highlight DAO. The four providers are kept until get(), which resolves them
 * in order and passes them to ReaderModule's provideUserShelfRepository. A static entry point does
 * the same for callers with concrete objects.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.repository.UserShelfRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.provideUserShelfRepository(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideUserShelfRepositoryFactory implements Factory<UserShelfRepository> {
  /**
   * The field order shelf DAO, api, progress DAO, then highlight DAO mirrors the module signature
   * used positionally in get().
   */
  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<ReadingProgressDao> readingProgressDaoProvider;

  private final Provider<HighlightDao> highlightDaoProvider;

  /**
   * Only assignment happens here; no dependency is resolved when the factory is created.
   */
  public ReaderModule_ProvideUserShelfRepositoryFactory(Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<UserApi> userApiProvider, Provider<ReadingProgressDao> readingProgressDaoProvider, Provider<HighlightDao> highlightDaoProvider) {
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
    this.userApiProvider = userApiProvider;
    this.readingProgressDaoProvider = readingProgressDaoProvider;
    this.highlightDaoProvider = highlightDaoProvider;
  }

  @Override
  public UserShelfRepository get() {
    // The shelf DAO is looked up first and the highlight DAO last. A failure in any provider stops
    // the later ones, and all four lookups repeat on each call.
    return provideUserShelfRepository(userShelfBookDaoProvider.get(), userApiProvider.get(), readingProgressDaoProvider.get(), highlightDaoProvider.get());
  }

  public static ReaderModule_ProvideUserShelfRepositoryFactory create(Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<UserApi> userApiProvider, Provider<ReadingProgressDao> readingProgressDaoProvider, Provider<HighlightDao> highlightDaoProvider) {
    // Gives back a new factory per call, holding the providers unresolved.
    return new ReaderModule_ProvideUserShelfRepositoryFactory(userShelfBookDaoProvider, userApiProvider, readingProgressDaoProvider, highlightDaoProvider);
  }

  public static UserShelfRepository provideUserShelfRepository(UserShelfBookDao userShelfBookDao, UserApi userApi, ReadingProgressDao readingProgressDao, HighlightDao highlightDao) {
    // NullPointerException is thrown here if ReaderModule yields null, rather than injecting null.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideUserShelfRepository(userShelfBookDao, userApi, readingProgressDao, highlightDao));
  }
}
