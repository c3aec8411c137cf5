/*
 * Declares one method through which a component injects MainActivity members.
 */
package com.norbelix.reader.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
