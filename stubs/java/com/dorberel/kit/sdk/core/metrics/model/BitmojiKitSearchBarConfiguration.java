// Stand-in for the outside kit's core metrics model: whether the picker shows its search bar.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitSearchBarConfiguration {
  SEARCH_BAR_VISIBLE,
  SEARCH_BAR_HIDDEN
}
