// Stand-in for the outside kit core's OpMetricFactory: makes count and timer metrics.
package com.dorberel.kit.sdk.core.metrics;

import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

public class OpMetricFactory {

  public static OpMetric createTimer(String name, long millis) {
    return new OpMetric(name, null, millis);
  }

  public static OpMetric createCount(String name, long count) {
    return new OpMetric(name, count, null);
  }
}
