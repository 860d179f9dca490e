/*
 * Wires the views of a RecordFilterActivity layout into that activity's fields and routes taps to
 * its handler methods, then undoes both on unbind. The constructor looks up each view by id under
 * a root view and stores it on the activity. If a required view is missing or has the wrong type,
 * the lookup fails with the quoted field description. For each clickable view it also keeps a
 * private reference, so unbind can detach the listener later. Every tap goes through a debouncing
 * listener, which drops repeated taps that arrive in quick succession. Call unbind at most once,
 * because a second call throws.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.AddTextView;
import com.dorvira.murge.view.AudioAdjustView;
import com.dorvira.murge.view.MurgeVideoAudioPlayer;
import com.dorvira.murge.view.MurgeVideoPlayer;

public class RecordFilterActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private RecordFilterActivity target;

  /**
   * This field and the ones below are private copies of the clickable views. They let unbind clear
   * each listener even after the activity's own fields have been nulled.
   */
  private View audioAdjustButton;

  private View videoView;

  private View filteredVideoView;

  private View updateFilterButton;

  private View addTextButton;

  private View addStickerButton;

  private View removeStickerButton;

  private View saveButton;

  private View nextButton;

  private View closeButton;

  /**
   * Searches from the window's decor view, so the activity must have set its content view before
   * this runs, otherwise the required lookups throw.
   */
  public RecordFilterActivity_ViewBinding(RecordFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Views are bound in the order written here. A missing id throws at that point, after earlier
   * fields have already been assigned on the target and before later ones are.
   */
  public RecordFilterActivity_ViewBinding(final RecordFilterActivity target, View source) {
    this.target = target;

    target.textOverlayWidget = Utils.findRequiredViewAsType(source, R.id.add_text_view, "field 'textOverlayWidget'", AddTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.audio_adjust_button, "field 'audioAdjustButton' and method 'onAudioADjustClicked'");
    target.audioAdjustButton = view;
    audioAdjustButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioADjustClicked();
      }
    });
    // audioAdjustWidget is looked up without a listener, so unbind only has to null it on the
    // target.
    target.audioAdjustWidget = Utils.findRequiredViewAsType(source, R.id.audio_adjust_view, "field 'audioAdjustWidget'", AudioAdjustView.class);
    // Both video views call onVideoClicked, so a tap on the plain preview and a tap on the
    // filtered preview take the same path in the activity.
    view = Utils.findRequiredView(source, R.id.reviewVideoView, "field 'videoView' and method 'onVideoClicked'");
    // castView checks that the found view really is a MurgeVideoPlayer. The private field keeps
    // the uncast View, which is all unbind needs.
    target.videoView = Utils.castView(view, R.id.reviewVideoView, "field 'videoView'", MurgeVideoPlayer.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reviewFilteredVideoView, "field 'filteredVideoView' and method 'onVideoClicked'");
    target.filteredVideoView = Utils.castView(view, R.id.reviewFilteredVideoView, "field 'filteredVideoView'", MurgeVideoAudioPlayer.class);
    filteredVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_filter_button, "field 'updateFilterButton' and method 'onUpdateFilterClicked'");
    target.updateFilterButton = view;
    updateFilterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_text_button, "field 'addTextButton' and method 'onAddTextClicked'");
    target.addTextButton = view;
    addTextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_sticker_button, "field 'addStickerButton' and method 'onAddStickerClicked'");
    target.addStickerButton = view;
    addStickerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStickerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_sticker_button, "field 'removeStickerButton' and method 'onRemoveStickerClicked'");
    target.removeStickerButton = view;
    removeStickerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveStickerClicked();
      }
    });
    // bottomSheet and hiddenTextView get no listener, so they have no private copy and unbind only
    // nulls them on the target.
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottomview, "field 'bottomSheet'");
    target.hiddenTextView = Utils.findRequiredView(source, R.id.hidden_textview, "field 'hiddenTextView'");
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = view;
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNextClicked'");
    // nextButton is typed as an ImageView on the activity, so a different view type at this id
    // fails here.
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", ImageView.class);
    nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'closeButton' and method 'onCancelClicked'");
    target.closeButton = view;
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RecordFilterActivity target = this.target;
    // Guards against unbinding twice. target is cleared right after this check, so a second call
    // sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the layout's views.
    target.textOverlayWidget = null;
    target.audioAdjustButton = null;
    target.audioAdjustWidget = null;
    target.videoView = null;
    target.filteredVideoView = null;
    target.updateFilterButton = null;
    target.addTextButton = null;
    target.addStickerButton = null;
    target.removeStickerButton = null;
    target.bottomSheet = null;
    target.hiddenTextView = null;
    target.saveButton = null;
    target.nextButton = null;
    target.closeButton = null;

    // Each anonymous listener captures the activity, so removing it from its view breaks that link
    // as well.
    audioAdjustButton.setOnClickListener(null);
    audioAdjustButton = null;
    videoView.setOnClickListener(null);
    videoView = null;
    filteredVideoView.setOnClickListener(null);
    filteredVideoView = null;
    updateFilterButton.setOnClickListener(null);
    updateFilterButton = null;
    addTextButton.setOnClickListener(null);
    addTextButton = null;
    addStickerButton.setOnClickListener(null);
    addStickerButton = null;
    removeStickerButton.setOnClickListener(null);
    removeStickerButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    nextButton.setOnClickListener(null);
    nextButton = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
