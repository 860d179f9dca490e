// Stand-in for the outside Bitmoji kit's SearchResult: the stickers and tags found for a query.
package com.dorberel.kit.sdk.bitmoji.search;

import com.dorberel.kit.sdk.bitmoji.models.Sticker;

import java.util.List;

public class SearchResult {
  private final List<Sticker> stickers;
  private final List<String> tags;

  public SearchResult(List<Sticker> stickers, List<String> tags) {
    this.stickers = stickers;
    this.tags = tags;
  }

  public List<Sticker> getStickers() {
    return stickers;
  }

  public List<String> getTags() {
    return tags;
  }
}
