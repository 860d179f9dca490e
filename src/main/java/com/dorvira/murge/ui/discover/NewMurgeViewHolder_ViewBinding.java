/*
 * Binds a NewMurgeViewHolder's text and button views from a source view and clears them on unbind,
 * which works only once.
 */
package com.dorvira.murge.ui.discover;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class NewMurgeViewHolder_ViewBinding implements Unbinder {
  private NewMurgeViewHolder target;

  public NewMurgeViewHolder_ViewBinding(NewMurgeViewHolder target, View source) {
    this.target = target;

    // mText is read from the view with id button. Any TextView subclass there, such as a Button,
    // passes the type check.
    target.mText = Utils.findRequiredViewAsType(source, R.id.button, "field 'mText'", TextView.class);
    // This lookup has no cast, so murge_button may be any view type.
    target.mMurgeButton = Utils.findRequiredView(source, R.id.murge_button, "field 'mMurgeButton'");
  }

  @Override
  public void unbind() {
    NewMurgeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mMurgeButton = null;
  }
}
