// Stand-in for the outside kit's core metrics model (a tap on the account link); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitSnapchatLinkTap {
  public final BitmojiKitEventBase bitmoji_kit_event_base;

  private BitmojiKitSnapchatLinkTap(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public BitmojiKitSnapchatLinkTap build() {
      return new BitmojiKitSnapchatLinkTap(this);
    }
  }
}
