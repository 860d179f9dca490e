/*
 * Fills the holder's locationName and locationCity fields with the TextViews from its item view,
 * and nulls both in unbind(). A missing or wrongly typed view makes findRequiredViewAsType throw
 * with the field named in the message.
 */
package com.dorvira.murge.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class LocationViewHolder_ViewBinding implements Unbinder {
  private LocationViewHolder target;

  public LocationViewHolder_ViewBinding(LocationViewHolder target, View source) {
    this.target = target;

    target.locationName = Utils.findRequiredViewAsType(source, R.id.locationName, "field 'locationName'", TextView.class);
    target.locationCity = Utils.findRequiredViewAsType(source, R.id.locationCity, "field 'locationCity'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationViewHolder target = this.target;
    // Clearing this.target first means only the first unbind() reaches the nulling below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationName = null;
    target.locationCity = null;
  }
}
