// Stand-in for the outside Bitmoji kit's BitmojiComponent: what the kit's component gives the
// learned search graph (LearnedSearchComponentImpl) it is the parent of. The kit's caller
// implements it (see BitmojiOpMetricsManager_Factory for the metrics manager).
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;

import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.core.networking.ClientFactory;
import com.google.gson.Gson;

public interface BitmojiComponent {
  BitmojiOpMetricsManager bitmojiOpMetricsManager();

  Context context();

  Gson gson();

  ClientFactory apiFactory();
}
