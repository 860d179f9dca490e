// Stand-in for the outside kit's core metrics model (a change of the kit's permission); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitPermissionUpdate {
  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final BitmojiKitPermissionUpdateStatus status;

  private BitmojiKitPermissionUpdate(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.status = builder.status;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;
    private BitmojiKitPermissionUpdateStatus status;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder status(BitmojiKitPermissionUpdateStatus status) {
      this.status = status;
      return this;
    }

    public BitmojiKitPermissionUpdate build() {
      return new BitmojiKitPermissionUpdate(this);
    }
  }
}
