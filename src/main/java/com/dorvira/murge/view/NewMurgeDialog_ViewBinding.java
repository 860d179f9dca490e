/*
 * Binds a NewMurgeDialog's topic field, list, lock controls and two buttons to views in the
 * dialog's window. Clicks on the OK and Skip views are routed to the dialog's onOkClick and
 * onSkipClick. The superclass binds its own fields first. Unbind reverses the work: it clears this
 * class's fields and click listeners, then delegates upward. A required lookup throws if its id is
 * absent or the view has the wrong type.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog_ViewBinding;

public final class NewMurgeDialog_ViewBinding extends MurgeDialog_ViewBinding {
  private NewMurgeDialog target;

  /**
   * Kept so unbind can detach the click listeners from the same views they were set on.
   */
  private View okButtonView;
  private View skipButtonView;

  public NewMurgeDialog_ViewBinding(NewMurgeDialog target) {
    // The search starts at the window's decor view, so it covers the whole dialog.
    this(target, target.getWindow().getDecorView());
  }

  public NewMurgeDialog_ViewBinding(final NewMurgeDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.topicField = Utils.findRequiredViewAsType(source, R.id.topic_field, "field 'topicField'", EditText.class);
    target.murgeList = Utils.findRequiredViewAsType(source, R.id.murge_list, "field 'murgeList'", RecyclerView.class);
    target.lockLabel = Utils.findRequiredViewAsType(source, R.id.lock_label, "field 'lockLabel'", TextView.class);
    target.lockDesc = Utils.findRequiredViewAsType(source, R.id.lock_desc, "field 'lockDesc'", TextView.class);
    target.lockButton = Utils.findRequiredViewAsType(source, R.id.lock_button, "field 'lockButton'", RelativeLayout.class);
    target.lockSwitch = Utils.findRequiredViewAsType(source, R.id.lock_switch, "field 'lockSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'onOkClick'");
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", TextView.class);
    okButtonView = view;
    // The debouncing listener drops a click that follows another before the next frame, so a
    // double tap calls onOkClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onSkipClick'");
    target.skipButton = Utils.castView(view, R.id.skip_button, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkipClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewMurgeDialog target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicField = null;
    target.murgeList = null;
    target.lockLabel = null;
    target.lockDesc = null;
    target.lockButton = null;
    target.lockSwitch = null;
    target.okButton = null;
    target.skipButton = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;

    // Called last, so the superclass clears its fields after this subclass has cleared its own.
    super.unbind();
  }
}
