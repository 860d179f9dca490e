/*
 * Binds the title, list and grid toggle switch of a DiscoverSectionActivity and clears them again.
 * Each lookup throws if its id is missing or holds a view of another type, and unbind throws if
 * run twice.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverSectionActivity_ViewBinding implements Unbinder {
  private DiscoverSectionActivity target;

  public DiscoverSectionActivity_ViewBinding(DiscoverSectionActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root view for the lookups; the one-argument form passes the decor view here.
   */
  public DiscoverSectionActivity_ViewBinding(DiscoverSectionActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.toggleGrid = Utils.findRequiredViewAsType(source, R.id.toggleGrid, "field 'toggleGrid'", Switch.class);
  }

  @Override
  public void unbind() {
    DiscoverSectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.list = null;
    target.toggleGrid = null;
  }
}
