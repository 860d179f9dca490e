/*
 * Fills the five view fields of ExportSelectViewHolder from a cell's view and nulls them again on
 * unbind. No listeners are attached, so only the target reference is kept.
 */
package com.dorvira.murge.ui.export;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class ExportSelectViewHolder_ViewBinding implements Unbinder {
  private ExportSelectViewHolder target;

  public ExportSelectViewHolder_ViewBinding(ExportSelectViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is absent from source or the view
    // has a different type, so a layout lacking any of the five views fails at bind time.
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
    target.selectionText = Utils.findRequiredViewAsType(source, R.id.selection_text, "field 'selectionText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'durationText'", TextView.class);
    target.user = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'user'", ImageView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", TextView.class);
  }

  @Override
  public void unbind() {
    ExportSelectViewHolder target = this.target;
    // The first call clears target, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumb = null;
    target.selectionText = null;
    target.durationText = null;
    target.user = null;
    target.txtUserName = null;
  }
}
