/*
 * Handles the side effects of a sticker share in a fixed order. It records the target app when one
 * is known, then queues a picker-close event if the picker will not stay open, then queues the
 * share event. Next it bumps the local share counter, and last it hands the chosen sticker to the
 * app's selection listener. Events are built by the event factory and pushed to the injected
 * metric queue.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import android.graphics.drawable.Drawable;

import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.models.Sticker;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

public class BitmojiShareTracker {
    private final BitmojiEventFactory eventFactory;
    private final MetricQueue<ServerEvent> eventQueue;
    private final ShareRecorder shareRecorder;
    private final BitmojiOpMetricsManager opMetricsManager;
    private final OnBitmojiSelectedListener listener;

    public BitmojiShareTracker(MetricQueue <ServerEvent> eventQueue,
                               BitmojiEventFactory eventFactory,
                               ShareRecorder shareRecorder,
                               BitmojiOpMetricsManager opMetricsManager,
                               OnBitmojiSelectedListener listener) {
        this.eventQueue = eventQueue;
        this.eventFactory = eventFactory;
        this.shareRecorder = shareRecorder;
        this.opMetricsManager = opMetricsManager;
        this.listener = listener;
    }

    /**
     * comicId and the drawable go to the listener, while stickerNoImage supplies the id recorded
     * in the share event; a null appPackageName means no share is recorded.
     */
    public void trackStickerShared(String comicId,
                                   Sticker stickerNoImage,
                                   Drawable sticker,
                                   ShareCategory shareCategory,
                                   String appPackageName) {
        if (appPackageName != null) {
            shareRecorder.recordShare(shareCategory, appPackageName);
        }
        // The close event is queued before the share event, so the queue sees the close first; its
        // close time comes from the share recorder.
        if (!shareRecorder.isPickerKeptOpen()) {
            eventQueue.push(eventFactory.buildStickerPickerCloseEvent(shareRecorder.getCloseDate()));
        }
        eventQueue.push(buildShareEvent(stickerNoImage, shareCategory));
        // Counted locally and sent only when the op-metrics manager publishes its counts.
        opMetricsManager.addCount("picker:share", 1L);
        // The listener is called last, after all metrics are queued.
        listener.onBitmojiSelected(comicId, sticker);
    }

    private ServerEvent buildShareEvent(Sticker sticker, ShareCategory shareCategory) {
        ServerEvent serverEvent = eventFactory.buildShareEvent(sticker.getComicId(), shareCategory);
        return serverEvent;
    }
}
