/*
 * Finds R.id.text in the source view as a TextView and stores it in UploadsIndicator's textView;
 * unbind clears that field.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class UploadsIndicator_ViewBinding implements Unbinder {
  private UploadsIndicator target;

  public UploadsIndicator_ViewBinding(UploadsIndicator target) {
    this(target, target);
  }

  public UploadsIndicator_ViewBinding(UploadsIndicator target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadsIndicator target = this.target;
    // Nulling target below makes any second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
