// Stand-in for the outside kit's core metrics model (the sticker picker was opened); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitStickerPickerOpen {
  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final BitmojiKitStickerPickerView sticker_picker_view;
  public final BitmojiKitSearchBarConfiguration search_bar_configuration;
  public final BitmojiKitTagSelectorConfiguration tag_selector_configuration;

  private BitmojiKitStickerPickerOpen(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.sticker_picker_view = builder.sticker_picker_view;
    this.search_bar_configuration = builder.search_bar_configuration;
    this.tag_selector_configuration = builder.tag_selector_configuration;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;
    private BitmojiKitStickerPickerView sticker_picker_view;
    private BitmojiKitSearchBarConfiguration search_bar_configuration;
    private BitmojiKitTagSelectorConfiguration tag_selector_configuration;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder sticker_picker_view(BitmojiKitStickerPickerView sticker_picker_view) {
      this.sticker_picker_view = sticker_picker_view;
      return this;
    }

    public Builder search_bar_configuration(BitmojiKitSearchBarConfiguration search_bar_configuration) {
      this.search_bar_configuration = search_bar_configuration;
      return this;
    }

    public Builder tag_selector_configuration(BitmojiKitTagSelectorConfiguration tag_selector_configuration) {
      this.tag_selector_configuration = tag_selector_configuration;
      return this;
    }

    public BitmojiKitStickerPickerOpen build() {
      return new BitmojiKitStickerPickerOpen(this);
    }
  }
}
