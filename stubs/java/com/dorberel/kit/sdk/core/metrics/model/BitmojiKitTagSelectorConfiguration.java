// Stand-in for the outside kit's core metrics model: whether the picker shows its tag selector.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitTagSelectorConfiguration {
  TAG_SELECTOR_VISIBLE,
  TAG_SELECTOR_HIDDEN
}
