// Stand-in for the outside Bitmoji kit's ShareCategory: where in the picker a shared sticker was
// chosen, and for a search result which search found it.
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchCategory;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitShareCategory;

public class ShareCategory {
  private final BitmojiKitShareCategory shareCategory;
  private final BitmojiKitSearchCategory searchCategory;

  /** searchCategory is null when the sticker was not found by a search. */
  public ShareCategory(BitmojiKitShareCategory shareCategory, BitmojiKitSearchCategory searchCategory) {
    this.shareCategory = shareCategory;
    this.searchCategory = searchCategory;
  }

  public BitmojiKitShareCategory getShareCategory() {
    return shareCategory;
  }

  public boolean isFromSearch() {
    return searchCategory != null;
  }

  public BitmojiKitSearchCategory getSearchCategory() {
    return searchCategory;
  }
}
