/*
 * Adapts LearnedSearchModule.provideSearchEngine to a Factory. Each get() pulls the engine, both
 * executors and the stopwatch from their providers and passes them to that method, so every call
 * also starts a new model loading task. Only the DoubleCheck wrapper in LearnedSearchComponentImpl
 * keeps this down to one call per component.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import com.dorberel.client.ModelCacheExecutor;
import com.dorberel.client.ModelUpdateExecutor;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SearchEngineFactory implements Factory<SearchEngine> {
  private final Provider<LearnedSearchEngine> learnedSearchEngineProvider;

  private final Provider<ModelCacheExecutor> modelCacheExecutorProvider;

  private final Provider<ModelUpdateExecutor> modelUpdateExecutorProvider;

  private final Provider<OpStopwatch> stopwatchProvider;

  public SearchEngineFactory(
      Provider<LearnedSearchEngine> learnedSearchEngineProvider,
      Provider<ModelCacheExecutor> modelCacheExecutorProvider,
      Provider<ModelUpdateExecutor> modelUpdateExecutorProvider,
      Provider<OpStopwatch> stopwatchProvider) {
    this.learnedSearchEngineProvider = learnedSearchEngineProvider;
    this.modelCacheExecutorProvider = modelCacheExecutorProvider;
    this.modelUpdateExecutorProvider = modelUpdateExecutorProvider;
    this.stopwatchProvider = stopwatchProvider;
  }

  @Override
  public SearchEngine get() {
    // The module method returns its engine argument, so this check fails only if the engine
    // provider yields null; in that case it throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        LearnedSearchModule.provideSearchEngine(
            learnedSearchEngineProvider.get(),
            modelCacheExecutorProvider.get(),
            modelUpdateExecutorProvider.get(),
            stopwatchProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by the component; it does the same as calling the constructor with the
   * same four providers.
   */
  public static Factory<SearchEngine> create(
      Provider<LearnedSearchEngine> learnedSearchEngineProvider,
      Provider<ModelCacheExecutor> modelCacheExecutorProvider,
      Provider<ModelUpdateExecutor> modelUpdateExecutorProvider,
      Provider<OpStopwatch> stopwatchProvider) {
    return new SearchEngineFactory(
        learnedSearchEngineProvider,
        modelCacheExecutorProvider,
        modelUpdateExecutorProvider,
        stopwatchProvider);
  }
}
