// Stand-in for the outside Bitmoji kit's StickerPickerConfig: which parts the sticker picker shows.
package com.dorberel.kit.sdk.bitmoji.ui;

public class StickerPickerConfig {
  private final boolean searchBarVisible;
  private final boolean tagSelectorVisible;

  public StickerPickerConfig(boolean searchBarVisible, boolean tagSelectorVisible) {
    this.searchBarVisible = searchBarVisible;
    this.tagSelectorVisible = tagSelectorVisible;
  }

  public boolean isSearchBarVisible() {
    return searchBarVisible;
  }

  public boolean isTagSelectorVisible() {
    return tagSelectorVisible;
  }
}
