/*
 * Sets up dependency injection for ReaderApplication. The component manager holds a lambda that
 * builds the app-wide Dagger component, with this application as its context. onCreate() injects
 * the application through that component before the platform's own onCreate work runs.
 */
package com.norbelix.reader;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of ReaderApplication, as Hilt's Gradle plugin would generate it: builds the
 * singleton component on first use and injects the application in onCreate().
 */
public abstract class Hilt_ReaderApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before injecting, so a repeat call to hiltInternalInject() does nothing. A call whose
   * injection threw is not retried either.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerReaderApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ReaderApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so injected fields are already set for any subclass code that runs
    // after its own super.onCreate() call.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((ReaderApplication_GeneratedInjector) generatedComponent())
          .injectReaderApplication(UnsafeCasts.<ReaderApplication>unsafeCast(this));
    }
  }
}
