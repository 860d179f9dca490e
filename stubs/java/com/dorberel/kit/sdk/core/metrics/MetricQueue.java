// Stand-in for the outside kit core's MetricQueue: the queue keeps what is pushed, in order,
// on this device (nothing is sent to the kit's metrics service).
package com.dorberel.kit.sdk.core.metrics;

import java.util.ArrayList;
import java.util.List;

public class MetricQueue<T> {
  private final List<T> metrics = new ArrayList<>();

  public synchronized void push(T metric) {
    metrics.add(metric);
  }

  /** What has been pushed so far, oldest first. */
  public synchronized List<T> getMetrics() {
    return new ArrayList<>(metrics);
  }
}
