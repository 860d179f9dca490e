/*
 * Maps an audio offset from -1000 to 1000 ms onto a SeekBar whose progress runs from 0 to 2000.
 * The label shows the offset in ms while dragging. The listener receives the offset only when the
 * user releases the thumb, so programmatic progress changes never reach it.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;

public class AudioAdjustView extends RelativeLayout {

  @BindView(R.id.audioOffsetValue) TextView audioOffsetValue;
  @BindView(R.id.audioAdjuster) SeekBar audioAdjuster;

  /**
   * The offset bounds in milliseconds. progress + MIN_AUDIO_OFFSET converts back, so progress 0
   * means -1000 ms.
   */
  private static int MAX_AUDIO_OFFSET = 1000;
  private static int MIN_AUDIO_OFFSET = -1000;

  private String mAudioOffset;
  private int defaultAudioOffset = 0;
  private AudioAdjustViewListener mListener;

  public AudioAdjustView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AudioAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    ViewGroup v = (ViewGroup) LayoutInflater.from(context)
        .inflate(R.layout.view_audio_adjust, this, true);
    ButterKnife.bind(this);

    setActive(false);

    // Max = 1000 - (-1000) = 2000 steps, one per millisecond.
    audioAdjuster.setMax(MAX_AUDIO_OFFSET - MIN_AUDIO_OFFSET);
    // The default 0 ms becomes progress 0 - (-1000) = 1000, the midpoint. This runs before the
    // change listener is attached, so the label is not updated by it.
    audioAdjuster.setProgress(defaultAudioOffset - MIN_AUDIO_OFFSET);

    audioAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      int audioOffset = 0;
      @Override
      public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
        // For example, progress 250 gives 250 - 1000 = -750 and the label "-750ms".
        audioOffset = seekBar.getProgress() + MIN_AUDIO_OFFSET;
        audioOffsetValue.setText(audioOffset + "ms");
      }

      @Override
      public void onStartTrackingTouch(final SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(final SeekBar seekBar) {
        // Recomputed from the final progress on release. This is the only place the listener is
        // told of a new offset.
        audioOffset = seekBar.getProgress() + MIN_AUDIO_OFFSET;
        audioOffsetValue.setText(audioOffset + "ms");

        if (mListener != null) {
          mListener.onOffsetChanged(audioOffset);
        }
      }
    });
  }

  /**
   * Shows or hides the whole view with VISIBLE or GONE; the seek position is kept either way.
   */
  public void setActive(final boolean active) {
    if (active) {
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

  public void destroy() {
    mListener = null;
  }

  public void setListener(AudioAdjustViewListener listener) {
    mListener = listener;
  }

  private void onOffsetChanged(int offset) {

  }

  public interface OnActiveListener {
    void onActiveChanged(final boolean active);
  }

  public interface AudioAdjustViewListener {
    void onOffsetChanged(int offset);
  }
}
