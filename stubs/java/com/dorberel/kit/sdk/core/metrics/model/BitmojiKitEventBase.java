// Stand-in for the outside kit's core metrics model (what every Bitmoji kit event starts with); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitEventBase {
  public final KitEventBase kit_event_base;
  public final String sticker_picker_session_id;

  private BitmojiKitEventBase(Builder builder) {
    this.kit_event_base = builder.kit_event_base;
    this.sticker_picker_session_id = builder.sticker_picker_session_id;
  }

  public static final class Builder {
    private KitEventBase kit_event_base;
    private String sticker_picker_session_id;

    public Builder kit_event_base(KitEventBase kit_event_base) {
      this.kit_event_base = kit_event_base;
      return this;
    }

    public Builder sticker_picker_session_id(String sticker_picker_session_id) {
      this.sticker_picker_session_id = sticker_picker_session_id;
      return this;
    }

    public BitmojiKitEventBase build() {
      return new BitmojiKitEventBase(this);
    }
  }
}
