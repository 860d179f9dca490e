// Stand-in for the outside Bitmoji kit's SearchResultType: the kinds of sticker a search may
// return (the user's avatar alone, or with a friend's), and a filter keeping the wanted kinds.
package com.dorberel.kit.sdk.bitmoji.search;

import com.dorberel.kit.sdk.bitmoji.models.Sticker;

import java.util.List;

public enum SearchResultType {
  SOLO,
  FRIEND;

  public static Filter isOneOf(final List<SearchResultType> types) {
    return sticker -> types.contains(sticker.getType());
  }

  public interface Filter {
    boolean test(Sticker sticker);
  }
}
