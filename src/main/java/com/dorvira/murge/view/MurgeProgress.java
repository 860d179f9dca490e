/*
 * Shows a horizontally scrollable strip of segments, each a circular thumbnail above a thin
 * progress bar, and marks the playback position across them. addSegment appends one segment and
 * then resizes every segment. When the strip fits the screen, widths are proportional weights;
 * otherwise they are fixed widths that scroll. setProgress fills earlier bars, empties later ones
 * and sets the current one, scrolling when the segment index changes. progressBars, weights and
 * the children of thumbHolder stay in the same order, one entry per added segment.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

public class MurgeProgress extends RelativeLayout {

    @BindView(R.id.scroll_view)
    HorizontalScrollView scrollView;

    @BindView(R.id.thumb_holder)
    ViewGroup thumbHolder;

    /**
     * Parallel lists indexed by segment. totalDuration is the running sum of the clamped weights.
     */
    List<ProgressBarView> progressBars = new ArrayList<>();
    List<Integer> weights = new ArrayList<>();
    int totalDuration = 0;

    /**
     * Last index passed to setProgress. It starts at 0, so reporting segment 0 first never
     * scrolls.
     */
    int prevSegmentIndex = 0;

    public MurgeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_murge_progress, this, true);
        ButterKnife.bind(this);
    }

    public void addSegment(String url, int weight, OnClickListener segmentClickListener) {
        // Weights below 10 are raised to 10, so in scrolling mode each segment is at least 50dp
        // wide.
        weight = Math.max(10, weight);

        int index = progressBars.size();
        ProgressBarView progressBarView;

        Context context = getContext();

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = weight;
        lp.setMargins(3, 0, 3, 0);
        relativeLayout.setLayoutParams(lp);
        relativeLayout.setOnClickListener(segmentClickListener);

        ImageView imageView = new ImageView(context);
        // Ids start at 1 so the BELOW rule gets a non-zero anchor, since RelativeLayout reads a
        // zero rule value as unset. Repeated ids across segments do not clash because each image
        // sits in its own container.
        imageView.setId(index + 1);
        RelativeLayout.LayoutParams image_lp = new RelativeLayout.LayoutParams(70, 70);
        image_lp.bottomMargin = 10;
        imageView.setLayoutParams(image_lp);

        ImageLoader.into(imageView).circle().load(url);

        progressBarView = new ProgressBarView(context, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 7);
        params.addRule(RelativeLayout.BELOW, imageView.getId());

        progressBarView.setLayoutParams(params);

        progressBarView.setProgressColor(ContextCompat.getColor(context, R.color.accent));
        progressBarView.setBufferedColor(Color.WHITE);
        progressBarView.setBuffered(100);
        // Progress runs on a 0 to 100 scale, which setProgress relies on when it fills finished
        // segments with 100.
        progressBarView.setMax(100L);
        progressBars.add(progressBarView);
        weights.add(weight);

        totalDuration += weight;

        relativeLayout.addView(imageView);
        relativeLayout.addView(progressBarView);
        thumbHolder.addView(relativeLayout);

        //check to see if each segments would take up more than 5dp, if not, scale to fit into full screen width
        Configuration config = context.getResources().getConfiguration();
        // Both sides are in pixels. For example, weights 10 and 20 give 150dp, which fits a 360dp
        // screen, so the viewport is filled and split 10:20. Weights totalling 100 need 500dp and
        // switch to fixed widths.
        if (Math.round(UiUtil.dpToPx(totalDuration) * 5) < UiUtil.dpToPx(config.screenWidthDp)) {
            scrollView.setFillViewport(true);

            //re-set all weights
            for (int i = 0; i < thumbHolder.getChildCount(); i++) {
                // Child i is paired with weights.get(i), so thumbHolder must hold only the
                // containers added here, in the order they were added.
                LinearLayout.LayoutParams linLp = (LinearLayout.LayoutParams) thumbHolder.getChildAt(i).getLayoutParams();
                linLp.width = 0;
                linLp.weight = weights.get(i);
                thumbHolder.getChildAt(i).setLayoutParams(linLp);
            }
        } else {
            scrollView.setFillViewport(false);

            //re-set all weights set all weight to 1 so that they all have the same width
            //and width set to 5dp for every unit of weight.
            for (int i = 0; i < thumbHolder.getChildCount(); i++) {
                LinearLayout.LayoutParams linLp = (LinearLayout.LayoutParams) thumbHolder.getChildAt(i).getLayoutParams();
                // Weight 30 becomes 150dp in pixels. Weight 1 on every child shares any spare
                // space evenly.
                linLp.width = Math.round(UiUtil.dpToPx(weights.get(i)) * 5);
                linLp.weight = 1;
                thumbHolder.getChildAt(i).setLayoutParams(linLp);
            }
        }
    }

    /**
     * value is the current segment's progress from 0 to 100. When segmentIndex differs from the
     * previous index, it must be below the segment count, or the list lookup in scrollToIndex
     * fails.
     */
    public void setProgress(int segmentIndex, int value) {
        // Scrolls only when the segment changes, so repeated progress updates do not restart the
        // smooth scroll.
        if (segmentIndex != prevSegmentIndex) {
            prevSegmentIndex = segmentIndex;
            scrollToIndex(segmentIndex);
        }

        for (int i = 0; i < progressBars.size(); i++) {
            ProgressBarView progressBarView = progressBars.get(i);
            if (i < segmentIndex) {
                progressBarView.setProgress(100L);
            } else if (i > segmentIndex) {
                progressBarView.setProgress(0L);
            } else {
                progressBarView.setProgress(value);
            }
        }
    }

    private void scrollToIndex(int index) {
        // Scrolls to the container's left edge less 30px, clamped at 0. A container whose left
        // edge is at 20 scrolls to 0.
        int scrollPosition = ((View) progressBars.get(index).getParent()).getLeft();
        scrollView.smoothScrollTo(Math.max(0,scrollPosition - 30), 0);
    }
}
