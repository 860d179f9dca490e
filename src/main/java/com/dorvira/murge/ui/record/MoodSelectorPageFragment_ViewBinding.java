/*
 * Binds the page fragment's view holder, title and beats list from the inflated root, and clears
 * them again on unbind.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MoodSelectorPageFragment_ViewBinding implements Unbinder {
  private MoodSelectorPageFragment target;

  public MoodSelectorPageFragment_ViewBinding(MoodSelectorPageFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong type throws here.
    target.viewHolder = Utils.findRequiredView(source, R.id.view_holder, "field 'viewHolder'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.beatsList = Utils.findRequiredViewAsType(source, R.id.beats_list, "field 'beatsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MoodSelectorPageFragment target = this.target;
    // A second unbind throws, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewHolder = null;
    target.title = null;
    target.beatsList = null;
  }
}
