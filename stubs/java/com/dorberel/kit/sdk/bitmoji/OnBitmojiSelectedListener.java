// Stand-in for the outside Bitmoji kit's OnBitmojiSelectedListener: told of the sticker chosen in
// the sticker picker.
package com.dorberel.kit.sdk.bitmoji;

import android.graphics.drawable.Drawable;

public interface OnBitmojiSelectedListener {
  void onBitmojiSelected(String imageUrl, Drawable previewDrawable);
}
