/*
 * Collects operational metrics. Counters accumulate in a map until publishCounts flushes them to
 * the metric queue, while timers are pushed at once. Every metric name gets a version prefix
 * before it is queued.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import com.dorberel.kit.sdk.bitmoji.dagger.scope.BitmojiScope;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.OpMetricFactory;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

@BitmojiScope
public class BitmojiOpMetricsManager {
    /**
     * Guarded by this object's lock through the synchronized methods.
     */
    private final Map<String, Long> counts;
    private final MetricQueue<OpMetric> metricQueue;
    /**
     * Example: "1.2.0" becomes "1_2_0".
     */
    private static final String versionTag = "1.2.0".replace('.', '_');
    private final Random random;

    @Inject
    BitmojiOpMetricsManager(MetricQueue<OpMetric> metricQueue,
                   Random random) {
        this.counts = new HashMap<>();
        this.metricQueue = metricQueue;
        this.random = random;
    }

    /**
     * A name that is missing starts at zero, so two calls with 1 for the same name leave 2.
     */
    public synchronized void addCount(String name, long count) {
        if (!counts.containsKey(name)) {
            counts.put(name, 0L);
        }
        Long currentCount = counts.get(name);
        counts.put(name, currentCount + count);
    }

    public void addTimer(String name, long time) {
        metricQueue.push(OpMetricFactory.createTimer(buildMetricName(name), time));
    }

    // Records the timer only for a random sample of calls, at the given rate.
    public void addTimer(String name, long time, float sampleRate) {
        // A call is kept when the draw is at most sampleRate: with 0.25 about a quarter of calls
        // record, and a rate of 1 or more records every call.
        if (random.nextFloat() > sampleRate) return;
        addTimer(name, time);
    }

    public synchronized void publishCounts() {
        Iterator<Map.Entry<String, Long>> it = counts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            metricQueue.push(OpMetricFactory.createCount(buildMetricName(entry.getKey()), entry.getValue()));
        }
        // Clearing after the push means each count is reported once per publish, and the next
        // period starts from zero.
        counts.clear();
    }

    /**
     * Example: "picker:share" becomes "1_2_0:bitmoji:picker:share".
     */
    private static String buildMetricName(String originalName) {
        return String.format("%s:bitmoji:%s", versionTag, originalName);
    }
}
