// Stand-in for the unserved k4l-video-trimmer library's K4LVideoTrimmer: a view that loads a video Uri,
// shows its first frame, and lets the user pick a start and an end (at most the max duration apart) on a
// two-thumb bar, with the chosen times shown as text. "Save" cuts that range with the FFmpeg stand-in into
// a new file in the destination directory and hands its Uri to getResult (the source Uri itself when the
// range is the whole video); "Cancel" calls cancelAction.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.FileUtils;
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class K4LVideoTrimmer extends FrameLayout {

    /** The shortest range the bar allows. */
    private static final long MIN_RANGE_MS = 1000;

    private final ImageView preview;
    private final RangeBar rangeBar;
    private final TextView info;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;
    private String destinationPath;
    private Uri src;
    private long maxDurationMs = Long.MAX_VALUE;
    /** The video's length; 0 while it is unknown. */
    private long durationMs;
    private FFtask task;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        info = new TextView(context);
        info.setTextColor(Color.WHITE);
        info.setPadding(16, 8, 16, 8);
        column.addView(info, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rangeBar = new RangeBar(context);
        column.addView(rangeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (trimListener != null) trimListener.cancelAction();
        });
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(v -> onSaveClicked());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        column.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateInfo();
    }

    /** The longest range the user may keep, in seconds. */
    public void setMaxDuration(int maxDurationSeconds) {
        maxDurationMs = maxDurationSeconds * 1000L;
        resetRange();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    /** The directory the trimmed file is written to. */
    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Loads the video: its length and first frame. The OnK4LVideoListener hears when it is ready. */
    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), videoURI);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) durationMs = Long.parseLong(duration);
            preview.setImageBitmap(retriever.getFrameAtTime(0));
        } catch (RuntimeException e) {
            // An unreadable length leaves the whole max duration selectable; ffmpeg stops at the end.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        resetRange();
        post(() -> {
            if (videoListener != null) videoListener.onVideoPrepared();
        });
    }

    /** Stops a trim still running. */
    public void destroy() {
        if (task != null) task.sendQuitSignal();
        task = null;
    }

    private long timelineMs() {
        if (durationMs > 0) return durationMs;
        return maxDurationMs == Long.MAX_VALUE ? MIN_RANGE_MS : maxDurationMs;
    }

    private void resetRange() {
        rangeBar.startMs = 0;
        rangeBar.endMs = Math.min(timelineMs(), maxDurationMs);
        rangeBar.invalidate();
        updateInfo();
    }

    private void updateInfo() {
        info.setText(String.format(Locale.US, "%s - %s (%s)", format(rangeBar.startMs), format(rangeBar.endMs),
                format(rangeBar.endMs - rangeBar.startMs)));
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void onSaveClicked() {
        if (src == null || trimListener == null) return;
        long start = rangeBar.startMs;
        long end = rangeBar.endMs;
        if (start == 0 && durationMs > 0 && end >= durationMs) {
            // Nothing is cut: the source itself is the result.
            trimListener.getResult(src);
            return;
        }
        String sourcePath = FileUtils.getPath(getContext(), src);
        if (sourcePath == null || destinationPath == null) {
            trimListener.onError("Cannot read the video " + src);
            return;
        }
        File dir = new File(destinationPath);
        dir.mkdirs();
        final File out = new File(dir, "trimmed_" + System.currentTimeMillis() + ".mp4");
        trimListener.onTrimStarted();
        // Re-encoded, so the cut falls on the chosen times rather than on the nearest key frames.
        String[] cmd = {"-y", "-ss", seconds(start), "-i", sourcePath, "-t", seconds(end - start),
                "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", out.getAbsolutePath()};
        task = FFmpeg.getInstance(getContext()).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                task = null;
                if (trimListener != null) trimListener.getResult(Uri.fromFile(out));
            }

            @Override
            public void onFailure(String message) {
                task = null;
                out.delete();
                if (trimListener != null) trimListener.onError(message);
            }
        });
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /** The timeline with a start and an end thumb; dragging one keeps the range within its limits. */
    private final class RangeBar extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float thumbRadius;
        long startMs;
        long endMs;
        /** 1 while dragging the start thumb, 2 the end thumb, 0 neither. */
        private int dragging;

        RangeBar(Context context) {
            super(context);
            thumbRadius = 10 * getResources().getDisplayMetrics().density;
            trackPaint.setColor(Color.GRAY);
            trackPaint.setStrokeWidth(thumbRadius / 2);
            rangePaint.setColor(Color.WHITE);
            rangePaint.setStrokeWidth(thumbRadius / 2);
            thumbPaint.setColor(Color.WHITE);
        }

        private float xOf(long ms) {
            return thumbRadius + (getWidth() - 2 * thumbRadius) * ms / (float) timelineMs();
        }

        private long msAt(float x) {
            float fraction = (x - thumbRadius) / Math.max(1f, getWidth() - 2 * thumbRadius);
            return Math.round(Math.max(0f, Math.min(1f, fraction)) * timelineMs());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cy = getHeight() / 2f;
            canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, trackPaint);
            canvas.drawLine(xOf(startMs), cy, xOf(endMs), cy, rangePaint);
            canvas.drawCircle(xOf(startMs), cy, thumbRadius, thumbPaint);
            canvas.drawCircle(xOf(endMs), cy, thumbRadius, thumbPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = Math.abs(event.getX() - xOf(startMs)) <= Math.abs(event.getX() - xOf(endMs)) ? 1 : 2;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveThumb(event.getX());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveThumb(event.getX());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = 0;
                    return true;
                default:
                    return true;
            }
        }

        private void moveThumb(float x) {
            long timeline = timelineMs();
            long gap = Math.min(MIN_RANGE_MS, timeline);
            long at = msAt(x);
            if (dragging == 1) {
                startMs = Math.min(at, timeline - gap);
                // The end follows so the range stays between the minimum and the max duration.
                endMs = Math.max(endMs, startMs + gap);
                endMs = Math.min(endMs, startMs + maxDurationMs);
            } else if (dragging == 2) {
                endMs = Math.max(at, gap);
                startMs = Math.min(startMs, endMs - gap);
                startMs = Math.max(startMs, endMs - maxDurationMs);
            }
            invalidate();
            updateInfo();
        }
    }
}
