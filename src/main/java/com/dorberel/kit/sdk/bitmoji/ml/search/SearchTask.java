/*
 * Runs one learned search off the main thread and delivers the result through the callback. The
 * classifier's predicted ids become stickers from the tag index, kept only when their type is
 * among the requested result types, and autocomplete tags are added when requested. onPostExecute
 * hands stickers, tags and the original query to the callback on the main thread.
 */
package com.dorberel.kit.sdk.bitmoji.ml.search;

import android.os.AsyncTask;

import com.dorberel.client.LearnedSearchClassifier;
import com.dorberel.kit.sdk.bitmoji.models.Sticker;
import com.dorberel.kit.sdk.bitmoji.search.SearchEngine;
import com.dorberel.kit.sdk.bitmoji.search.SearchResult;
import com.dorberel.kit.sdk.bitmoji.search.SearchResultType;
import com.dorberel.kit.sdk.bitmoji.search.StickerTagIndex;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<Void, Void, SearchResult> {
  /**
   * Caps how many sticker ids predict may return; fewer can remain after lookup and filtering.
   */
  private static final Integer MAX_RESULTS = 1000;

  private final LearnedSearchClassifier classifier;
  private final StickerTagIndex tagIndex;
  private final String query;
  private final List<SearchResultType> resultTypes;
  private final boolean includeAutocomplete;
  private final SearchEngine.SearchCompletionCallback callback;

  SearchTask(LearnedSearchClassifier classifier,
             StickerTagIndex tagIndex,
             String query,
             List<SearchResultType> resultTypes,
             boolean includeAutocomplete,
             SearchEngine.SearchCompletionCallback callback) {
    this.classifier = classifier;
    this.tagIndex = tagIndex;
    this.query = query;
    this.resultTypes = resultTypes;
    this.includeAutocomplete = includeAutocomplete;
    this.callback = callback;
  }

  @Override
  protected SearchResult doInBackground(Void... voids) {
    // Stickers are resolved before tags, because whether the query tag is added depends on at
    // least one sticker surviving the filter. Without autocomplete no tags are made.
    List<Sticker> stickerSuggestions = toStickers(classifier.predict(query, MAX_RESULTS));
    List<String> autocompleteTags = includeAutocomplete ? suggestTags(query, !stickerSuggestions.isEmpty()) : new ArrayList<>();
    return new SearchResult(stickerSuggestions, autocompleteTags);
  }

  @Override
  protected void onPostExecute(SearchResult result) {
    callback.onSearchComplete(result.getStickers(), result.getTags(), query);
  }

  /**
   * Keeps the classifier's order and looks ids up by their decimal string form. For example, ids
   * [7, 12] with 12 unknown to the index give only the sticker for 7, and only if its type passes
   * the filter.
   */
  private List<Sticker> toStickers(List<Integer> stickerIds) {
    SearchResultType.Filter stickerFilter = SearchResultType.isOneOf(resultTypes);
    List<Sticker> filteredStickers = new ArrayList<>(stickerIds.size());
    for (Integer stickerId : stickerIds) {
      Sticker sticker = tagIndex.getStickerForComicId(stickerId.toString());
      if (sticker != null && stickerFilter.test(sticker)) {
        filteredStickers.add(sticker);
      }
    }
    return filteredStickers;
  }

  private List<String> suggestTags(String query, boolean hasStickerResults) {
    // A null from the classifier is treated as no suggestions.
    List<String> tags = classifier.getAutocompleteSuggestions(query);
    if (tags == null) {
      tags = new ArrayList<>();
    }
    // Without stickers the query tag is left out. For example, query "hi" with suggestions
    // ["hello"] gives ["hello"] when there are no stickers, and with stickers gives ["hello"] plus
    // "hi..." carrying a fixed prefix character.
    if (!hasStickerResults) {
      return tags;
    }

    // Extra tag that repeats the query itself
    tags.add("\u200e" + query + "...");
    return tags;
  }
}
