/*
 * Builds a PostRepository from the PostDao, the PostLikeDao, the remote UserApi and the
 * PreferencesDataStore, combining local post storage with the user api. Providers are stored at
 * construction and resolved in declaration order on each get(). They are then passed to
 * ReaderModule's providePostRepository, and a null result is rejected.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.PostDao;
import com.norbelix.reader.data.local.db.PostLikeDao;
import com.norbelix.reader.data.repository.PostRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.providePostRepository(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvidePostRepositoryFactory implements Factory<PostRepository> {
  /**
   * The field order post DAO, like DAO, api, then preferences matches the module's parameter
   * order, which get() relies on when passing by position.
   */
  private final Provider<PostDao> postDaoProvider;

  private final Provider<PostLikeDao> postLikeDaoProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * Only stores the four providers; none is called until get().
   */
  public ReaderModule_ProvidePostRepositoryFactory(Provider<PostDao> postDaoProvider, Provider<PostLikeDao> postLikeDaoProvider, Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.postDaoProvider = postDaoProvider;
    this.postLikeDaoProvider = postLikeDaoProvider;
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PostRepository get() {
    // The four lookups run left to right, and a provider that throws prevents the later ones.
    // Every call repeats the lookups and the module call.
    return providePostRepository(postDaoProvider.get(), postLikeDaoProvider.get(), userApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static ReaderModule_ProvidePostRepositoryFactory create(Provider<PostDao> postDaoProvider, Provider<PostLikeDao> postLikeDaoProvider, Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    // Returns a new factory for each call.
    return new ReaderModule_ProvidePostRepositoryFactory(postDaoProvider, postLikeDaoProvider, userApiProvider, preferencesDataStoreProvider);
  }

  public static PostRepository providePostRepository(PostDao postDao, PostLikeDao postLikeDao, UserApi userApi, PreferencesDataStore preferencesDataStore) {
    // A null result from ReaderModule becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.providePostRepository(postDao, postLikeDao, userApi, preferencesDataStore));
  }
}
