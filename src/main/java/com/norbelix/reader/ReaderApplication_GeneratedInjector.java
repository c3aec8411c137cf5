package com.norbelix.reader;

public interface ReaderApplication_GeneratedInjector {
  /**
   * Injects the application's fields; called once from Hilt_ReaderApplication.onCreate().
   */
  void injectReaderApplication(ReaderApplication readerApplication);
}
