/*
 * Connects RecordActivity's view fields to the views in its layout and attaches click handlers
 * that call the activity's button methods. The constructor finds each view by id under a source
 * view. Required lookups throw when the id is missing or the view has the wrong type, and the last
 * three lookups may leave their fields null. Clicks go through DebouncingOnClickListener, which
 * drops a click that arrives before a previous one has been handled. unbind undoes the binding
 * once: it nulls every field it set and detaches the seven listeners.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.FixedStartMurgeProgress;
import com.dorvira.murge.view.MoodSelector;

public class RecordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value tells a second unbind call that the bindings are already
   * cleared.
   */
  private RecordActivity target;

  /**
   * Each clickable view is kept here as well as in the activity field, so unbind can still remove
   * its listener after the activity fields are cleared.
   */
  private View recordButtonView;

  private View stopButtonView;

  private View nextButtonView;

  private View addBeatButtonView;

  private View importButtonView;

  private View cameraSwitchView;

  private View flashSwitchView;

  public RecordActivity_ViewBinding(RecordActivity target) {
    // Uses the window's decor view as the source, so the content view must already be set.
    // Otherwise the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The quoted field and method descriptions are used only in the error message when a lookup
   * fails.
   */
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", FixedStartMurgeProgress.class);
    target.bottomView = Utils.findRequiredView(source, R.id.bottomview, "field 'bottomView'");
    view = Utils.findRequiredView(source, R.id.button_record, "field 'recordButton' and method 'onRecordPressed'");
    target.recordButton = view;
    recordButtonView = view;
    // The listener captures target, so each click calls the activity bound here until unbind
    // removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop, "field 'stopButton' and method 'onStopPressed'");
    target.stopButton = view;
    stopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finish, "field 'nextButton' and method 'onFinishPressed'");
    target.nextButton = view;
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishPressed();
      }
    });
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_beat, "field 'addBeatButton' and method 'onAddBeatPressed'");
    target.addBeatButton = view;
    addBeatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBeatPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.import_from_library, "field 'importButton' and method 'onImportPressed'");
    target.importButton = view;
    importButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImportPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.cameraswitch, "field 'cameraSwitch' and method 'onCameraSwitchPressed'");
    target.cameraSwitch = view;
    cameraSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraSwitchPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashswitch, "field 'flashSwitch' and method 'onFlashPressed'");
    // castView fails if the view at this id is not an ImageView. The listener is still attached to
    // the uncast view.
    target.flashSwitch = Utils.castView(view, R.id.flashswitch, "field 'flashSwitch'", ImageView.class);
    flashSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashPressed();
      }
    });
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraPreview'", ViewGroup.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.moodSelector = Utils.findRequiredViewAsType(source, R.id.mood_selector, "field 'moodSelector'", MoodSelector.class);
    target.frontFacingFlashView = Utils.findRequiredView(source, R.id.front_facing_flash_view, "field 'frontFacingFlashView'");
    target.arToggle = Utils.findRequiredViewAsType(source, R.id.ar_toggle, "field 'arToggle'", ToggleButton.class);
    // Optional lookup: arSpinner is null when the layout has no view with this id, as are the two
    // plain findViewById results below.
    target.arSpinner = Utils.findOptionalViewAsType(source, R.id.ar_spinner, "field 'arSpinner'", Spinner.class);
    target.arSpinnerLabel = source.findViewById(R.id.ar_spinner_label);
    target.arClearButton = source.findViewById(R.id.ar_clear);
  }

  @Override
  public void unbind() {
    RecordActivity target = this.target;
    // A repeat unbind throws rather than silently returning, because the target reference is
    // already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the check above catches any later call.
    this.target = null;

    target.progressBar = null;
    target.bottomView = null;
    target.recordButton = null;
    target.stopButton = null;
    target.nextButton = null;
    target.progressText = null;
    target.addBeatButton = null;
    target.importButton = null;
    target.cameraSwitch = null;
    target.flashSwitch = null;
    target.cameraPreview = null;
    target.titleView = null;
    target.moodSelector = null;
    target.frontFacingFlashView = null;
    target.arToggle = null;
    target.arSpinner = null;
    target.arSpinnerLabel = null;
    target.arClearButton = null;

    // Removing the listeners stops the views from holding the activity through the listeners'
    // captured target.
    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    addBeatButtonView.setOnClickListener(null);
    addBeatButtonView = null;
    importButtonView.setOnClickListener(null);
    importButtonView = null;
    cameraSwitchView.setOnClickListener(null);
    cameraSwitchView = null;
    flashSwitchView.setOnClickListener(null);
    flashSwitchView = null;
  }
}
