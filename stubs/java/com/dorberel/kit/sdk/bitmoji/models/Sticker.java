// Stand-in for the outside Bitmoji kit's Sticker: one sticker, known by its comic id, of one
// search result type.
package com.dorberel.kit.sdk.bitmoji.models;

import com.dorberel.kit.sdk.bitmoji.search.SearchResultType;

public class Sticker {
  private final String comicId;
  private final SearchResultType type;

  public Sticker(String comicId, SearchResultType type) {
    this.comicId = comicId;
    this.type = type;
  }

  public String getComicId() {
    return comicId;
  }

  public SearchResultType getType() {
    return type;
  }
}
