// Stand-in for the outside kit core's MetricQueue: what is pushed goes nowhere (nothing is sent to
// the kit's metrics service).
package com.dorberel.kit.sdk.core.metrics;

public class MetricQueue<T> {

  public void push(T metric) {
  }
}
