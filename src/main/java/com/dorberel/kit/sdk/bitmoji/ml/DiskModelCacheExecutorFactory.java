/*
 * Builds a new DiskModelCacheExecutor on every get, taking the cache directory and Gson from their
 * providers at that moment. create only wraps the two providers and does not call them.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import com.google.gson.Gson;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

public final class DiskModelCacheExecutorFactory
    implements Factory<com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor> {
  private final Provider<File> cacheDirProvider;

  private final Provider<Gson> gsonProvider;

  public DiskModelCacheExecutorFactory(
      Provider<File> cacheDirProvider, Provider<Gson> gsonProvider) {
    this.cacheDirProvider = cacheDirProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor get() {
    return createInstance();
  }

  /**
   * Each call constructs a fresh executor, because this factory keeps no instance between calls.
   */
  public com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor createInstance() {
    return new com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor(
        cacheDirProvider.get(), gsonProvider.get());
  }

  public static Factory<com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutor> create(
      Provider<File> cacheDirProvider, Provider<Gson> gsonProvider) {
    return new com.dorberel.kit.sdk.bitmoji.ml.DiskModelCacheExecutorFactory(
        cacheDirProvider, gsonProvider);
  }

}
