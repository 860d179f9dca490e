/*
 * ButterKnife binding for TopicViewHolder. The constructor looks up R.id.text in the row view and
 * stores it on the holder. unbind clears that field and throws on a second call, because target is
 * already null.
 */
package com.dorvira.murge.ui.interests;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class TopicViewHolder_ViewBinding implements Unbinder {
  private TopicViewHolder target;

  public TopicViewHolder_ViewBinding(TopicViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
