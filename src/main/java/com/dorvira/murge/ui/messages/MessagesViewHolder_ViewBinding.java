/*
 * Finds each required view of a message row by its id and assigns it to the matching holder field.
 * Each view is cast to its field type except the highlight, which stays a plain View. unbind
 * clears all eight fields and the target, and throws IllegalStateException if called again.
 */
package com.dorvira.murge.ui.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MessagesViewHolder_ViewBinding implements Unbinder {
  private MessagesViewHolder target;

  public MessagesViewHolder_ViewBinding(MessagesViewHolder target, View source) {
    this.target = target;

    // Uses the untyped lookup because mHighlight is declared as View, so no cast is needed.
    target.mHighlight = Utils.findRequiredView(source, R.id.highlight, "field 'mHighlight'");
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    target.thumb1 = Utils.findRequiredViewAsType(source, R.id.thumb1, "field 'thumb1'", ImageView.class);
    target.thumb2 = Utils.findRequiredViewAsType(source, R.id.thumb2, "field 'thumb2'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", ImageView.class);
    target.optionsButton = Utils.findRequiredViewAsType(source, R.id.options_button, "field 'optionsButton'", ImageView.class);
    target.counter = Utils.findRequiredViewAsType(source, R.id.user_counter, "field 'counter'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    MessagesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind finds null and throws instead of
    // clearing again.
    this.target = null;

    target.mHighlight = null;
    target.mDesc = null;
    target.thumb1 = null;
    target.thumb2 = null;
    target.badge = null;
    target.optionsButton = null;
    target.counter = null;
    target.date = null;
  }
}
