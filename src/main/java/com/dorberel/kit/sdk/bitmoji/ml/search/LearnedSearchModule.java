/*
 * Supplies the model-scoped SearchEngine. Providing it starts a BitmojiModelLoadingTask for the
 * "LearnedSearch" model, built from the cache and update executors with the learned engine as
 * listener, and then returns that engine right away.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import com.dorberel.client.ModelCacheExecutor;
import com.dorberel.client.ModelUpdateExecutor;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.LearnedSearchOpsMetricsModule;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;
import com.dorberel.kit.sdk.bitmoji.ml.BitmojiModelLoadingTask;
import com.dorberel.kit.sdk.bitmoji.ml.ModelModule;
import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module(includes = {ModelModule.class, LearnedSearchOpsMetricsModule.class})
abstract class LearnedSearchModule {
  @ModelScope
  @Provides
  static SearchEngine provideSearchEngine(
          LearnedSearchEngine searchEngine,
          ModelCacheExecutor cacheExecutor,
          ModelUpdateExecutor updateExecutor,
          @Named("search:learned:init") OpStopwatch stopwatch) {
    // Loading starts as a side effect of providing, so the returned engine may not be initialized
    // yet. Each call of this method starts another task, which is why the component memoizes the
    // result.
    new BitmojiModelLoadingTask(
        cacheExecutor,
        updateExecutor,
        searchEngine,
        "LearnedSearch",
        stopwatch).execute();
    return searchEngine;
  }
}
