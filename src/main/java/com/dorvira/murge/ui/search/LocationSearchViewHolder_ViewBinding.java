/*
 * Fills the holder's locationName and recordingCount fields with the TextViews found in its item
 * view, and nulls them again in unbind(). findRequiredViewAsType throws, naming the field, when
 * the view is missing or is not a TextView.
 */
package com.dorvira.murge.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class LocationSearchViewHolder_ViewBinding implements Unbinder {
  private LocationSearchViewHolder target;

  public LocationSearchViewHolder_ViewBinding(LocationSearchViewHolder target, View source) {
    this.target = target;

    target.locationName = Utils.findRequiredViewAsType(source, R.id.locationName, "field 'locationName'", TextView.class);
    target.recordingCount = Utils.findRequiredViewAsType(source, R.id.recordingCount, "field 'recordingCount'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the field be cleared before the holder's views are nulled; any later
    // unbind() then throws.
    LocationSearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationName = null;
    target.recordingCount = null;
  }
}
