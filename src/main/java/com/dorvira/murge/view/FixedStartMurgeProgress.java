package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class FixedStartMurgeProgress extends LinearLayout {

    @BindView(R.id.initialThreeSeconds)
    ProgressBarView initialThreeSeconds;

    @BindView(R.id.restOfProgress)
    ProgressBarView restOfProgress;

    // The total duration in milliseconds
    private long maxDuration = 0;
    // The current progress
    private long mProgress = 0;
    // The buffered fraction, from 0 to 1
    private float mBuffered = 0;
    // The variable determine the start position of the active range
    private long mStartAt = 0;
    // The value determine the end position of the active range, if not used the
    // value is -1
    private long mEndAt = -1;

    public FixedStartMurgeProgress(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fixed_start_progress_view, this,
          true);
        ButterKnife.bind(this);
    }

    public FixedStartMurgeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The first 3000 ms and the remainder get separate bars. Both bars are MATCH_PARENT, so the
     * layout takes each weight's share away from a full width: the first bar, weighted by the
     * remainder, comes out 3 s wide. For 10000 ms the first bar gets
     * weight 7 and the second 3, out of a sum of 10. Integer division drops fractions, so 10500
     * gives the same weights. Below 3000 ms the first weight and the second max come out negative.
     */
    public void configureSegments(long duration) {
        maxDuration = duration;

        long lastThreeSeconds = duration - 3000;

        //use the weight values so they are all equal with regards to 1 second
        //the weight of the first segment has to be arranged to make them align
        LayoutParams paramsList = new LayoutParams(LayoutParams
          .MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsList.weight = lastThreeSeconds / 1000;
        // A 10 px right margin separates the two bars.
        paramsList.setMargins(0, 0, 10, 0);
        initialThreeSeconds.setLayoutParams(paramsList);
        initialThreeSeconds.setMax(3000L); //3 seconds in milliseconds
        //grab and redistribute the weight so it is still pretty equal
        LayoutParams paramsList2 = new LayoutParams(LayoutParams
          .MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsList2.weight = 3;
        restOfProgress.setLayoutParams(paramsList2);
        restOfProgress.setMax(lastThreeSeconds);
        setWeightSum(duration / 1000);
    }

    public void setProgress(long progressAt) {

        // Zero clears both bars, including their buffered state.
        if (progressAt == 0) {
            //reset
            initialThreeSeconds.setBuffered(0);
            initialThreeSeconds.setProgress(0L);
            restOfProgress.setBuffered(0);
            restOfProgress.setProgress(0L);
        } else {
            //set
            if (progressAt <= 3000) {
                // Up to 3000 ms only the first bar moves, and the second is zeroed so a backward
                // seek empties it. Past 3000 ms the first bar is held full.
                initialThreeSeconds.setProgress(progressAt);
                restOfProgress.setProgress(0L);
            } else {
                //its over 3000
                initialThreeSeconds.setProgress(3000L);
                restOfProgress.setProgress(progressAt - 3000);
            }
            //set buffered to max
            initialThreeSeconds.setBuffered(100);
            // Any non-zero progress marks both bars as buffered 100.
            restOfProgress.setBuffered(100);
        }
        invalidate();
    }

    public void setBuffered(int fraction) {
        // The percent becomes a fraction: 50 gives 0.5.
        mBuffered = (float) fraction / 100;
        invalidate();
    }

    public void setMax(long end) {
        // The end is in milliseconds, and every call rebuilds the segment layout.
        mEndAt = end;
        configureSegments(end);
        invalidate();
    }

    public void setStart(long begin) {
        mStartAt = begin;
        invalidate();
    }
}
