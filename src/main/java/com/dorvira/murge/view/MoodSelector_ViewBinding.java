/*
 * Looks up the pager and the bottom panel by id in the source view and assigns them to
 * MoodSelector's fields. unbind clears both fields again.
 */
package com.dorvira.murge.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MoodSelector_ViewBinding implements Unbinder {
  private MoodSelector target;

  @UiThread
  public MoodSelector_ViewBinding(MoodSelector target) {
    this(target, target);
  }

  @UiThread
  public MoodSelector_ViewBinding(MoodSelector target, View source) {
    this.target = target;

    // A view that cannot be found makes the lookup throw, and the message names the field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.bottomPanel = Utils.findRequiredView(source, R.id.bottom_panel, "field 'bottomPanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MoodSelector target = this.target;
    // The target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.bottomPanel = null;
  }
}
