/*
 * A colored circle with a tick that shows while the view is selected. The circle color is applied
 * as a tint on the background drawable of circleView.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;

class ColorCircle extends RelativeLayout {

  @BindView(R.id.circle_view) View circleView;
  @BindView(R.id.tick) View tick;

  public ColorCircle(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.view_color_circle, this, true);
    ButterKnife.bind(this);

    //initialize circle with red
    DrawableCompat.setTint(DrawableCompat.wrap(circleView.getBackground()).mutate(), Color.RED);
  }

  /**
   * Keeps the normal selected state and also shows the tick only while selected.
   */
  @Override public void setSelected(final boolean selected) {
    super.setSelected(selected);
    tick.setVisibility(selected ? VISIBLE : GONE);
  }

  public void setColor(final int color) {
    // wrap and mutate make the tint apply to this circle's own drawable state, so circles that
    // share a background resource can each show a different color.
    DrawableCompat.setTint(DrawableCompat.wrap(circleView.getBackground()).mutate(), color);
  }
}
