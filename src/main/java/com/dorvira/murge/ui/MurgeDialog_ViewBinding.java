package com.dorvira.murge.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

/**
 * Binds the title, text and button column of the base dialog layout. Subclass bindings call this
 * constructor first and end their unbind with super.unbind().
 */
public class MurgeDialog_ViewBinding implements Unbinder {
  private MurgeDialog target;

  public MurgeDialog_ViewBinding(MurgeDialog target) {
    // With no source given, views are looked up under the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MurgeDialog_ViewBinding(MurgeDialog target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_text, "field 'textView'", TextView.class);
    target.buttonHolder = Utils.findRequiredViewAsType(source, R.id.dialog_buttons, "field 'buttonHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MurgeDialog target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.textView = null;
    target.buttonHolder = null;
  }
}
