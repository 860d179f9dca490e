// Stand-in for the outside kit's core metrics model: which search found a shared sticker.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitSearchCategory {
  TAG,
  LEARNED
}
