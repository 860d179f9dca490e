/*
 * Fills the holder's mDesc and mCount fields with the TextViews R.id.desc and R.id.count from its
 * item view, and nulls both in unbind(). A missing or wrongly typed view makes
 * findRequiredViewAsType throw, naming the field.
 */
package com.dorvira.murge.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class SearchHashtagsViewHolder_ViewBinding implements Unbinder {
  private SearchHashtagsViewHolder target;

  public SearchHashtagsViewHolder_ViewBinding(SearchHashtagsViewHolder target, View source) {
    this.target = target;

    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchHashtagsViewHolder target = this.target;
    // Only the first unbind() gets past this check, since the next line clears the field it tests.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDesc = null;
    target.mCount = null;
  }
}
