// Stand-in for the outside Bitmoji kit's SearchEngine: searches stickers and tags for a query.
// The vendored LearnedSearchEngine implements it.
package com.dorberel.kit.sdk.bitmoji.search;

import com.dorberel.kit.sdk.bitmoji.models.Sticker;

import java.util.List;

public interface SearchEngine {
  boolean isInitialized();

  void setStickerTagIndex(StickerTagIndex stickerTagIndex);

  void search(String query, List<SearchResultType> resultTypes, boolean includeAutocomplete,
      SearchCompletionCallback callback);

  interface SearchCompletionCallback {
    void onSearchComplete(List<Sticker> stickers, List<String> tags, String query);
  }
}
