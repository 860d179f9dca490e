/*
 * Supplies the cache directory File for injection by taking a Context from its provider on each
 * get and passing it to ModelModule.provideBitmojiCacheDir, throwing a NullPointerException if
 * that returns null.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class BitmojiCacheDirFactory implements Factory<File> {
  private final Provider<Context> contextProvider;

  public BitmojiCacheDirFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return provideBitmojiCacheDir();
  }

  public File provideBitmojiCacheDir() {
    // Each call asks the provider for a Context again, so no File is kept between calls.
    return Preconditions.checkNotNull(ModelModule.provideBitmojiCacheDir(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<File> create(Provider<Context> contextProvider) {
    return new BitmojiCacheDirFactory(contextProvider);
  }

}
