/*
 * Creates a new LearnedSearchEngine from the metrics manager and init stopwatch providers on each
 * get(). It holds no instance itself, so the single shared engine comes only from the DoubleCheck
 * wrapper placed around this factory in LearnedSearchComponentImpl.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LearnedSearchEngineFactory implements Factory<LearnedSearchEngine> {
  private final Provider<BitmojiOpMetricsManager> metricsManagerProvider;

  private final Provider<OpStopwatch> stopwatchProvider;

  public LearnedSearchEngineFactory(
      Provider<BitmojiOpMetricsManager> metricsManagerProvider,
      Provider<OpStopwatch> stopwatchProvider) {
    this.metricsManagerProvider = metricsManagerProvider;
    this.stopwatchProvider = stopwatchProvider;
  }

  @Override
  public LearnedSearchEngine get() {
    // Both providers are queried on every call, metrics manager first, before the constructor
    // runs.
    return new LearnedSearchEngine(metricsManagerProvider.get(), stopwatchProvider.get());
  }

  public static Factory<LearnedSearchEngine> create(
      Provider<BitmojiOpMetricsManager> metricsManagerProvider,
      Provider<OpStopwatch> stopwatchProvider) {
    // Static entry point used by the component; it does the same as calling the constructor.
    return new LearnedSearchEngineFactory(metricsManagerProvider, stopwatchProvider);
  }
}
