// Stand-in for the outside kit's core metrics model: one operational metric, a count or a timer
// (in milliseconds) under a name. Made by OpMetricFactory.
package com.dorberel.kit.sdk.core.metrics.model;

public final class OpMetric {
  public final String metric_name;
  public final Long count;
  public final Long timer_millis;

  public OpMetric(String metric_name, Long count, Long timer_millis) {
    this.metric_name = metric_name;
    this.count = count;
    this.timer_millis = timer_millis;
  }
}
