/*
 * Wires a CreateGemDialog's topic field and OK button to views found under the dialog window's
 * decor view or a given root. OK clicks go through a debouncing listener to onOkClick. On unbind
 * it clears those fields and detaches the listener, then lets the parent binding release its own
 * views.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog_ViewBinding;

public final class CreateGemDialog_ViewBinding extends MurgeDialog_ViewBinding {
  private CreateGemDialog target;

  private View okButtonView;

  public CreateGemDialog_ViewBinding(CreateGemDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateGemDialog_ViewBinding(final CreateGemDialog target, View source) {
    super(target, source);

    this.target = target;

    target.topicField = Utils.findRequiredViewAsType(source, R.id.topic_field, "field 'topicField'", EditText.class);
    View view;
    // One lookup serves both the okButton field and the click listener, so the view is kept in
    // okButtonView for unbind to detach later.
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'okButton' and method 'onOkClick'");
    target.okButton = Utils.castView(view, R.id.ok_button, "field 'okButton'", TextView.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    CreateGemDialog target = this.target;
    // The first unbind nulls target, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicField = null;
    target.okButton = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;

    super.unbind();
  }
}
