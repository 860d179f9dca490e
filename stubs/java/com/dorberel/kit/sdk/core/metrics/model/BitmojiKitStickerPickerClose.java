// Stand-in for the outside kit's core metrics model (the sticker picker was closed); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

/**
 * Holds a picker-close event; build copies the Builder's fields unchecked, and the duration is a
 * boxed Long, so leaving it unset gives null, not zero.
 */
public final class BitmojiKitStickerPickerClose {
  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final Long sticker_picker_session_duration_millis;

  private BitmojiKitStickerPickerClose(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.sticker_picker_session_duration_millis = builder.sticker_picker_session_duration_millis;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;
    private Long sticker_picker_session_duration_millis;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder sticker_picker_session_duration_millis(Long sticker_picker_session_duration_millis) {
      this.sticker_picker_session_duration_millis = sticker_picker_session_duration_millis;
      return this;
    }

    public BitmojiKitStickerPickerClose build() {
      return new BitmojiKitStickerPickerClose(this);
    }
  }
}
