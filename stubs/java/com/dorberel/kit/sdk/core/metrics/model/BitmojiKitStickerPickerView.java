// Stand-in for the outside kit's core metrics model: which view of the picker was opened.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitStickerPickerView {
  STICKERS,
  SEARCH
}
