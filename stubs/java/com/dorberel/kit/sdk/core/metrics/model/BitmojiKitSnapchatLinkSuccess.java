// Stand-in for the outside kit's core metrics model (the account link succeeded); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitSnapchatLinkSuccess {
  public final BitmojiKitEventBase bitmoji_kit_event_base;

  private BitmojiKitSnapchatLinkSuccess(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public BitmojiKitSnapchatLinkSuccess build() {
      return new BitmojiKitSnapchatLinkSuccess(this);
    }
  }
}
