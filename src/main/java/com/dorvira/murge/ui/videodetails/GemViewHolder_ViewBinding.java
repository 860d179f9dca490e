/*
 * Fills GemViewHolder's user image, user name, title, more button and nested list from source, and
 * nulls all five on unbind. Each lookup is required, so a layout missing any of them throws at
 * bind time.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class GemViewHolder_ViewBinding implements Unbinder {
  private GemViewHolder target;

  public GemViewHolder_ViewBinding(GemViewHolder target, View source) {
    this.target = target;

    target.userThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'userThumb'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // btnMore is bound as a plain View with no type check, unlike the other fields.
    target.btnMore = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GemViewHolder target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userThumb = null;
    target.userName = null;
    target.title = null;
    target.btnMore = null;
    target.list = null;
  }
}
