/*
 * Provides the stopwatch that times learned-search initialisation. It reports through the
 * op-metrics manager under the search:learned:init name, with one instance per model scope, and
 * can be injected by that name.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class LearnedSearchOpsMetricsModule {
    public static final String LEARNED_SEARCH_INIT_METRIC = "search:learned:init";

    @ModelScope
    @Provides
    @Named(LEARNED_SEARCH_INIT_METRIC)
    OpStopwatch provideLearnedSearchInitStopwatch(BitmojiOpMetricsManager manager) {
        return new OpStopwatch(manager, LEARNED_SEARCH_INIT_METRIC);
    }
}
