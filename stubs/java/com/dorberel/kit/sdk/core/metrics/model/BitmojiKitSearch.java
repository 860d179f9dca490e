// Stand-in for the outside kit's core metrics model (a sticker search); immutable, built with its Builder.
package com.dorberel.kit.sdk.core.metrics.model;

import java.util.List;

/**
 * Holds a search event's base and terms; build copies the Builder's fields without any check,
 * keeping the terms list as given.
 */
public final class BitmojiKitSearch {
  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final List<BitmojiKitSearchTerm> search_terms;

  private BitmojiKitSearch(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.search_terms = builder.search_terms;
  }

  public static final class Builder {
    private BitmojiKitEventBase bitmoji_kit_event_base;
    private List<BitmojiKitSearchTerm> search_terms;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder search_terms(List<BitmojiKitSearchTerm> search_terms) {
      this.search_terms = search_terms;
      return this;
    }

    public BitmojiKitSearch build() {
      return new BitmojiKitSearch(this);
    }
  }
}
