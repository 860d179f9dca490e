// Stand-in for the outside Bitmoji kit's StickerTagIndex: the stickers the picker has, found by
// comic id.
package com.dorberel.kit.sdk.bitmoji.search;

import com.dorberel.kit.sdk.bitmoji.models.Sticker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerTagIndex {
  private final Map<String, Sticker> stickersByComicId = new HashMap<>();

  public StickerTagIndex(List<Sticker> stickers) {
    for (Sticker sticker : stickers) {
      stickersByComicId.put(sticker.getComicId(), sticker);
    }
  }

  /** The sticker with this comic id, or null when the index has none. */
  public Sticker getStickerForComicId(String comicId) {
    return stickersByComicId.get(comicId);
  }
}
