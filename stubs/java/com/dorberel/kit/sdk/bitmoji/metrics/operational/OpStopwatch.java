// Stand-in for the outside Bitmoji kit's OpStopwatch: times one operation and sends the time to
// the metrics manager as a timer under its name.
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import android.os.SystemClock;

public class OpStopwatch {
  private final BitmojiOpMetricsManager manager;
  private final String metricName;
  private long startTime = -1;

  public OpStopwatch(BitmojiOpMetricsManager manager, String metricName) {
    this.manager = manager;
    this.metricName = metricName;
  }

  public synchronized void start() {
    startTime = SystemClock.elapsedRealtime();
  }

  /** Sends the time since start(); does nothing when not started. */
  public synchronized void stopAndSendMetric() {
    if (startTime < 0) {
      return;
    }
    manager.addTimer(metricName, SystemClock.elapsedRealtime() - startTime);
    startTime = -1;
  }
}
