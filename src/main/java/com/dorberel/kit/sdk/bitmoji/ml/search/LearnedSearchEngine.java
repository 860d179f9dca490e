/*
 * Holds the learned classifier and sticker tag index and answers searches only once both are
 * ready. The model arrives through onModelLoadComplete and the index through setStickerTagIndex,
 * in either order. Until both are present, search() replies at once with empty results; afterwards
 * each query runs as its own SearchTask.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import com.dorberel.client.LearnedSearchClassifier;
import com.dorberel.client.ModelFileBuffer;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.OpStopwatch;
import com.dorberel.kit.sdk.bitmoji.ml.BitmojiModelLoadingTask;
import com.dorberel.kit.sdk.bitmoji.ml.dagger.scope.ModelScope;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.SearchResultType;
import com.dorberel.kit.sdk.bitmoji.search.StickerTagIndex;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Search implementation backed by a {@link com.dorberel.client.LearnedSearchClassifier}
 */
@ModelScope
public class LearnedSearchEngine implements BitmojiModelLoadingTask.OnModelLoadCompleteListener, SearchEngine {

  private LearnedSearchClassifier classifier;
  private StickerTagIndex stickerTagIndex;

  private BitmojiOpMetricsManager metricsManager;
  private OpStopwatch stopwatch;

  @Inject
  LearnedSearchEngine(BitmojiOpMetricsManager metricsManager, @Named("search:learned:init") OpStopwatch stopwatch) {
    this.metricsManager = metricsManager;
    this.stopwatch = stopwatch;
  }

  @Override
  public boolean isInitialized() {
    return classifier != null && classifier.modelIsInitialized() && stickerTagIndex != null;
  }

  @Override
  public void setStickerTagIndex(StickerTagIndex stickerTagIndex) {
    this.stickerTagIndex = stickerTagIndex;
  }

  @Override
  public void search(String query, List<SearchResultType> resultTypes, boolean includeAutocomplete, SearchCompletionCallback callback) {
    // When the engine is not ready, the callback runs synchronously on the caller's thread with
    // two empty lists and the unchanged query; the query is not kept for later.
    if (!isInitialized()) {
      callback.onSearchComplete(Collections.emptyList(), Collections.emptyList(), query);
      return;
    }
    // The task is handed the current classifier and index, so a later setStickerTagIndex does not
    // change a search that has already started.
    new SearchTask(classifier, stickerTagIndex, query, resultTypes, includeAutocomplete, callback).execute();
  }

  @Override
  public void onModelLoadComplete(ModelFileBuffer buffer) {
    // A null buffer leaves any earlier classifier in place; only a non-null buffer replaces it.
    if (buffer != null) {
      classifier = LearnedSearchClassifier.learnedSearchClassifierWithBuffer(buffer);
    }
    // Counts one failure when there is still no classifier or its model did not initialize. The
    // stopwatch is stopped after either outcome, so the init timing is sent on both success and
    // failure.
    if (classifier == null || !classifier.modelIsInitialized()) {
      metricsManager.addCount("search:learned:init:failure", 1);
    }
    stopwatch.stopAndSendMetric();
  }
}
