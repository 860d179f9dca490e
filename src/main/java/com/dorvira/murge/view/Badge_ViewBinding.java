/*
 * Connects Badge's single text field to the badge_text view under a source view. unbind clears the
 * field, and a second call throws.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class Badge_ViewBinding implements Unbinder {
  private Badge target;

  public Badge_ViewBinding(Badge target) {
    this(target, target);
  }

  public Badge_ViewBinding(Badge target, View source) {
    this.target = target;

    // Throws if badge_text is missing or is not a TextView.
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge_text, "field 'badge'", TextView.class);
  }

  @Override
  public void unbind() {
    Badge target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.badge = null;
  }
}
