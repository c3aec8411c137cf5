/*
 * Supplies an EpubParser through ReaderModule's argument-free provideEpubParser. With no inputs
 * the factory needs no fields, so one shared instance serves every create() call.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.parser.EpubParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for ReaderModule.provideEpubParser(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideEpubParserFactory implements Factory<EpubParser> {
  @Override
  public EpubParser get() {
    return provideEpubParser();
  }

  public static ReaderModule_ProvideEpubParserFactory create() {
    // InstanceHolder is initialized on first use of its INSTANCE, which only this method touches.
    // JVM class initialization makes that single construction thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static EpubParser provideEpubParser() {
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideEpubParser());
  }

  private static final class InstanceHolder {
    private static final ReaderModule_ProvideEpubParserFactory INSTANCE = new ReaderModule_ProvideEpubParserFactory();
  }
}
