// Stand-in for the outside kit's core metrics model: one term of a sticker search.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitSearchTerm {
  public final String term;

  public BitmojiKitSearchTerm(String term) {
    this.term = term;
  }
}
