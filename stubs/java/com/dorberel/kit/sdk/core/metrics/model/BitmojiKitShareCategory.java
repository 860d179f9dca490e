// Stand-in for the outside kit's core metrics model: where in the picker a shared sticker was chosen.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitShareCategory {
  RECENTS,
  TAG,
  SEARCH
}
