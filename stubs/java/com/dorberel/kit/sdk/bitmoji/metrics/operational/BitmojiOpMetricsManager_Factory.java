// Stand-in for the outside Bitmoji kit's generated Dagger factory of the vendored
// BitmojiOpMetricsManager (whose constructor is package-private), so that a caller implementing
// BitmojiComponent can make one.
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

import java.util.Random;

public final class BitmojiOpMetricsManager_Factory {

  public static BitmojiOpMetricsManager newBitmojiOpMetricsManager(
      MetricQueue<OpMetric> metricQueue, Random random) {
    return new BitmojiOpMetricsManager(metricQueue, random);
  }
}
