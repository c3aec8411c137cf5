/*
 * Supplies the WebSocket base URL string to the Dagger graph. Both get() and the static
 * provideWsBaseUrl() read it from the WebSocketModule singleton, and create() returns one shared
 * factory that the holder class builds on first use.
 */
package com.norbelix.reader.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for WebSocketModule.provideWsBaseUrl(), in the form of the checked-in generated factories.
 */
public final class WebSocketModule_ProvideWsBaseUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideWsBaseUrl();
  }

  public static WebSocketModule_ProvideWsBaseUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideWsBaseUrl() {
    // A null from the module throws here, so it never reaches the classes that inject this string.
    return Preconditions.checkNotNullFromProvides(WebSocketModule.INSTANCE.provideWsBaseUrl());
  }

  private static final class InstanceHolder {
    private static final WebSocketModule_ProvideWsBaseUrlFactory INSTANCE = new WebSocketModule_ProvideWsBaseUrlFactory();
  }
}
