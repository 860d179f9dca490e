/*
 * Attaches the icon, button and background child views of a MurgeButtonBase to its fields, and
 * detaches them again. A missing view never fails here: the two optional lookups and the plain
 * findViewById leave the field null. unbind clears every field and refuses a second call.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class MurgeButtonBase_ViewBinding implements Unbinder {
  private MurgeButtonBase target;

  public MurgeButtonBase_ViewBinding(MurgeButtonBase target) {
    // Searches the target's own view tree.
    this(target, target);
  }

  public MurgeButtonBase_ViewBinding(MurgeButtonBase target, View source) {
    this.target = target;

    target.icon = Utils.findOptionalViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.button = Utils.findOptionalViewAsType(source, R.id.button, "field 'button'", TextView.class);
    target.background = source.findViewById(R.id.background);
  }

  @Override
  public void unbind() {
    MurgeButtonBase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.button = null;
    target.background = null;
  }
}
