/*
 * Produces BlacklistViewModel objects for Dagger from a held ReportRepository provider. get()
 * reads the provider and delegates to newInstance, which calls the constructor directly.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.repository.ReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BlacklistViewModel_Factory implements Factory<BlacklistViewModel> {
  private final Provider<ReportRepository> reportRepositoryProvider;

  public BlacklistViewModel_Factory(Provider<ReportRepository> reportRepositoryProvider) {
    this.reportRepositoryProvider = reportRepositoryProvider;
  }

  @Override
  public BlacklistViewModel get() {
    // Reads the provider on every call, so each BlacklistViewModel receives whatever repository
    // instance the provider's scope yields at that moment.
    return newInstance(reportRepositoryProvider.get());
  }

  public static BlacklistViewModel_Factory create(
      Provider<ReportRepository> reportRepositoryProvider) {
    return new BlacklistViewModel_Factory(reportRepositoryProvider);
  }

  public static BlacklistViewModel newInstance(ReportRepository reportRepository) {
    return new BlacklistViewModel(reportRepository);
  }
}
