/*
 * Builds a new NetworkModelUpdateExecutor on each get, resolving its four dependencies from their
 * providers at that moment: the model client, the OkHttp client, the cache directory and the
 * metrics manager. create only stores the providers, so none of them is called until the first
 * get.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModelUpdateExecutorFactory
    implements Factory<com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor> {
  private final Provider<ModelClient> modelClientProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<File> cacheDirProvider;

  private final Provider<BitmojiOpMetricsManager> metricsManagerProvider;

  public NetworkModelUpdateExecutorFactory(
      Provider<ModelClient> modelClientProvider, Provider<OkHttpClient> httpClientProvider, Provider<File> cacheDirProvider, Provider<BitmojiOpMetricsManager> metricsManagerProvider) {
    this.modelClientProvider = modelClientProvider;
    this.httpClientProvider = httpClientProvider;
    this.cacheDirProvider = cacheDirProvider;
    this.metricsManagerProvider = metricsManagerProvider;
  }

  @Override
  public com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor get() {
    return createInstance();
  }

  /**
   * Each call produces a fresh executor, because this class keeps no instance. Whether executors
   * share one OkHttp client depends on what httpClientProvider returns.
   */
  public com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor createInstance() {
    return new com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor(modelClientProvider.get(), httpClientProvider.get(), cacheDirProvider.get(), metricsManagerProvider.get());
  }

  public static Factory<com.dorberel.kit.sdk.bitmoji.ml.NetworkModelUpdateExecutor> create(
      Provider<ModelClient> modelClientProvider, Provider<okhttp3.OkHttpClient> httpClientProvider, Provider<File> cacheDirProvider, Provider<BitmojiOpMetricsManager> metricsManagerProvider) {
    return new NetworkModelUpdateExecutorFactory(modelClientProvider, httpClientProvider, cacheDirProvider, metricsManagerProvider);
  }

}
