/*
 * Connects CategoryView's thumbnail, name and counter fields to the views with matching ids under
 * a source view. unbind clears all three fields.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class CategoryView_ViewBinding implements Unbinder {
  private CategoryView target;

  public CategoryView_ViewBinding(CategoryView target) {
    this(target, target);
  }

  public CategoryView_ViewBinding(CategoryView target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb_category, "field 'thumb'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // The counter must be a Badge view, or the lookup throws.
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", Badge.class);
  }

  @Override
  public void unbind() {
    CategoryView target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
    target.text = null;
    target.counter = null;
  }
}
