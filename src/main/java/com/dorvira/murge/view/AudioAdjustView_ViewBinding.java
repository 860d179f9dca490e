/*
 * Connects AudioAdjustView's label and seek bar fields to the views with matching ids under a
 * source view. unbind clears both fields and throws if called a second time.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class AudioAdjustView_ViewBinding implements Unbinder {
  private AudioAdjustView target;

  public AudioAdjustView_ViewBinding(AudioAdjustView target) {
    this(target, target);
  }

  /**
   * Each lookup throws if the id is missing or the view is not of the given class.
   */
  public AudioAdjustView_ViewBinding(AudioAdjustView target, View source) {
    this.target = target;

    target.audioOffsetValue = Utils.findRequiredViewAsType(source, R.id.audioOffsetValue, "field 'audioOffsetValue'", TextView.class);
    target.audioAdjuster = Utils.findRequiredViewAsType(source, R.id.audioAdjuster, "field 'audioAdjuster'", SeekBar.class);
  }

  @Override
  public void unbind() {
    AudioAdjustView target = this.target;
    // this.target is nulled just below, so a repeat unbind hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioOffsetValue = null;
    target.audioAdjuster = null;
  }
}
