/*
 * A Button that applies a fixed italic font and builds its own background from the brandedbuttons
 * state list. The first state's layer at index 1 is tinted with the color from the BrandedButton
 * styleable. setBackground is overridden to do nothing, so only this class's call to
 * super.setBackground sets a background.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

/**
 * Custom Branded Button
 */

public class BrandedButton extends Button {
  /**
   * This constructor has no attributes and skips both the font and the branded background.
   */
  public BrandedButton(Context context) {
    super(context);
  }

  public BrandedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setTypeface();
    setBrandedBackground(attrs);
  }

  public BrandedButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setTypeface();
    setBrandedBackground(attrs);
  }

  public BrandedButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface();
    setBrandedBackground(attrs);
  }

  private void setTypeface() {
    MurgeFonts.setStyle(this, MurgeFonts.Style.MEDIUM_ITALIC);
  }

  public void setBrandedBackground(AttributeSet attributeSet) {
    TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
        attributeSet, R.styleable.BrandedButton, 0, 0
    );
    // Index 0 is the first attribute in R.styleable.BrandedButton, and the color defaults to
    // opaque white (0xffffffff) when it is absent.
    int bgColor = typedArray.getColor(0, 0xffffffff);
    typedArray.recycle();

    // mutate gives this button its own drawable state, so tinting does not change other users of
    // the same resource.
    StateListDrawable drawable = (StateListDrawable) ResourcesCompat
        .getDrawable(getResources(), R.drawable.brandedbuttons, null).mutate();

    // Relies on the resource layout: child 0 must be a LayerDrawable whose layer 1 is a
    // GradientDrawable, otherwise these casts throw ClassCastException.
    DrawableContainer.DrawableContainerState dcs
        = (DrawableContainer.DrawableContainerState) drawable.getConstantState();

    Drawable[] drawableItems = dcs.getChildren();
    LayerDrawable layerDrawable = (LayerDrawable) drawableItems[0];

    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(1);
    gradientDrawable.setColor(bgColor);
    // Calls the superclass method because this class's own setBackground ignores its argument.
    super.setBackground(drawable);
  }

  /**
   * Outside calls cannot replace the branded background.
   */
  @Override public void setBackground(Drawable background) {
    // No op
  }
}
