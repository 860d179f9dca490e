/*
 * Connects AddTextView's bound fields to the views with matching ids under a source view. Both the
 * background and the done button get a click listener that calls onBackgroundPressed. unbind
 * clears the fields and detaches those two listeners. A second call to unbind throws.
 */
package com.dorvira.murge.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.xiaopo.flying.sticker.StickerView;

public class AddTextView_ViewBinding implements Unbinder {
  private AddTextView target;

  /**
   * Kept so unbind can remove the click listener from the background view after the field on the
   * target is cleared.
   */
  private View view7f0a0054;

  /**
   * Kept so unbind can remove the click listener from the done button.
   */
  private View view7f0a0126;

  public AddTextView_ViewBinding(AddTextView target) {
    this(target, target);
  }

  /**
   * source is the view searched for child ids; the one-argument constructor searches the target
   * itself.
   */
  public AddTextView_ViewBinding(final AddTextView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.add_text_background, "field 'background' and method 'onBackgroundPressed'");
    target.background = view;
    view7f0a0054 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap runs onBackgroundPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackgroundPressed();
      }
    });
    target.textOverlay = Utils.findRequiredViewAsType(source, R.id.text_overlay, "field 'textOverlay'", EditText.class);
    view = Utils.findRequiredView(source, R.id.done_button, "field 'doneButton' and method 'onBackgroundPressed'");
    // The same view is cast to TextView for the field but stored untyped for unbinding.
    target.doneButton = Utils.castView(view, R.id.done_button, "field 'doneButton'", TextView.class);
    view7f0a0126 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackgroundPressed();
      }
    });
    target.colorSelector = Utils.findRequiredViewAsType(source, R.id.color_selector, "field 'colorSelector'", ColorSelector.class);
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'stickerView'", StickerView.class);
  }

  @Override
  public void unbind() {
    AddTextView target = this.target;
    // The target is cleared first, so a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.textOverlay = null;
    target.doneButton = null;
    target.colorSelector = null;
    target.stickerView = null;

    view7f0a0054.setOnClickListener(null);
    view7f0a0054 = null;
    view7f0a0126.setOnClickListener(null);
    view7f0a0126 = null;
  }
}
