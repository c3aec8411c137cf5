/*
 * Assembles a BookRepository from nine dependencies: the Context, four DAOs for library books,
 * EPUB cache, chapter content and user shelf books, BookApi and ContentApi, PreferencesDataStore
 * and an EpubParser. The constructor only records the providers. get() resolves them in parameter
 * order and forwards them to ReaderModule's provideBookRepository, whose result is checked for
 * null. The static method performs the same construction for callers that hold concrete objects,
 * and create() returns a new factory on each call.
 */
package com.norbelix.reader.di;

import android.content.Context;
import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.ContentApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.ChapterContentDao;
import com.norbelix.reader.data.local.db.EpubCacheDao;
import com.norbelix.reader.data.local.db.LibraryBookDao;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.parser.EpubParser;
import com.norbelix.reader.data.repository.BookRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.provideBookRepository(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideBookRepositoryFactory implements Factory<BookRepository> {
  /**
   * The nine provider fields follow the parameter order of provideBookRepository, which lets get()
   * pass them by position.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LibraryBookDao> libraryBookDaoProvider;

  private final Provider<BookApi> bookApiProvider;

  private final Provider<EpubCacheDao> epubCacheDaoProvider;

  private final Provider<ChapterContentDao> chapterContentDaoProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  private final Provider<ContentApi> contentApiProvider;

  private final Provider<EpubParser> epubParserProvider;

  /**
   * Only assigns the providers and calls none of them, so building the factory resolves no
   * dependency.
   */
  public ReaderModule_ProvideBookRepositoryFactory(Provider<Context> contextProvider, Provider<LibraryBookDao> libraryBookDaoProvider, Provider<BookApi> bookApiProvider, Provider<EpubCacheDao> epubCacheDaoProvider, Provider<ChapterContentDao> chapterContentDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<ContentApi> contentApiProvider, Provider<EpubParser> epubParserProvider) {
    this.contextProvider = contextProvider;
    this.libraryBookDaoProvider = libraryBookDaoProvider;
    this.bookApiProvider = bookApiProvider;
    this.epubCacheDaoProvider = epubCacheDaoProvider;
    this.chapterContentDaoProvider = chapterContentDaoProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
    this.contentApiProvider = contentApiProvider;
    this.epubParserProvider = epubParserProvider;
  }

  @Override
  public BookRepository get() {
    // Nine lookups run left to right, from context through epubParser. A provider that throws
    // stops all later ones, and the whole set is repeated on every get(). All nine parameter types
    // are different, so passing two arguments in the wrong order fails to compile instead of
    // silently wiring the wrong dependency.
    return provideBookRepository(contextProvider.get(), libraryBookDaoProvider.get(), bookApiProvider.get(), epubCacheDaoProvider.get(), chapterContentDaoProvider.get(), preferencesDataStoreProvider.get(), userShelfBookDaoProvider.get(), contentApiProvider.get(), epubParserProvider.get());
  }

  public static ReaderModule_ProvideBookRepositoryFactory create(Provider<Context> contextProvider, Provider<LibraryBookDao> libraryBookDaoProvider, Provider<BookApi> bookApiProvider, Provider<EpubCacheDao> epubCacheDaoProvider, Provider<ChapterContentDao> chapterContentDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<ContentApi> contentApiProvider, Provider<EpubParser> epubParserProvider) {
    // A new factory per call, with no shared instance, unlike the argument-free parser factory.
    return new ReaderModule_ProvideBookRepositoryFactory(contextProvider, libraryBookDaoProvider, bookApiProvider, epubCacheDaoProvider, chapterContentDaoProvider, preferencesDataStoreProvider, userShelfBookDaoProvider, contentApiProvider, epubParserProvider);
  }

  public static BookRepository provideBookRepository(Context context, LibraryBookDao libraryBookDao, BookApi bookApi, EpubCacheDao epubCacheDao, ChapterContentDao chapterContentDao, PreferencesDataStore preferencesDataStore, UserShelfBookDao userShelfBookDao, ContentApi contentApi, EpubParser epubParser) {
    // NullPointerException is thrown here if ReaderModule returns null.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideBookRepository(context, libraryBookDao, bookApi, epubCacheDao, chapterContentDao, preferencesDataStore, userShelfBookDao, contentApi, epubParser));
  }
}
