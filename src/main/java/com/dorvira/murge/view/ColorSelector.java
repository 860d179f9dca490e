/*
 * A row of tappable color circles, one for each hex string in colors. Each circle gets an equal
 * share of the holder's width. A tap stores the color, notifies the listener and moves the tick to
 * that circle. Setting a listener reports the current color at once. destroy removes the circles
 * and drops the listener.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

public class ColorSelector extends RelativeLayout {
  @BindView(R.id.holder) ViewGroup holder;

  List<ColorCircle> colorCircles = new ArrayList<>();
  /**
   * Each string is parsed with Color.parseColor, which throws IllegalArgumentException on a
   * malformed value. Adding an entry adds one more circle.
   */
  String[] colors = {
      "#ffffff",
      "#000000",
      "#4dc6ff",
      "#7cf069",
      "#f9e94e",
      "#fd903d",
      "#ff5649",
      "#eb2982",
      "#b823ef"
  };
  /**
   * The value reported when a listener is set; it changes only on a tap.
   */
  private int selectedColor = Color.WHITE;
  private ColorSelectorListener mListener;

  public ColorSelector(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
	}

  public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.view_color_selector, this, true);
    ButterKnife.bind(this);

    for (int i = 0; i < colors.length; i++) {
      String color = colors[i];
      ColorCircle circle = new ColorCircle(context, null);
      // Width 0 with weight 1 splits the holder's width equally between the circles, so nine
      // entries give each a ninth.
      LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.weight = 1;
      circle.setLayoutParams(lp);

      int colorInt = Color.parseColor(color);
      circle.setColor(colorInt);

      // A per-iteration copy, so each click lambda captures its own index.
      int index = i;
      circle.setOnClickListener(view -> {
        // The stored color is updated before the listener runs, and the tick moves after it.
        selectedColor = colorInt;
        ColorSelectorListener listener = mListener;
        if (listener != null) {
          listener.onColorSelected(colorInt);
        }
        setSelectedIndex(index);
      });
      holder.addView(circle);
      colorCircles.add(circle);
    }

    //initialize ColorSelector with the first color (white)
    setSelectedIndex(0);
  }

  /**
   * Marks exactly the circle at selectedIndex and clears the rest; an index out of range clears
   * them all.
   */
  private void setSelectedIndex(final int selectedIndex) {
    for (int i = 0; i < colorCircles.size(); i++) {
      colorCircles.get(i).setSelected(i == selectedIndex);
    }
  }

  public void setOnColorSelectedListener(final ColorSelectorListener listener) {
    mListener = listener;
    // Reports the current color immediately, so the new listener can start in step with the
    // selector.
    if (mListener != null) {
      mListener.onColorSelected(selectedColor);
    }
  }

  /**
   * colorCircles is null afterwards, so setSelectedIndex must not run after destroy; the circles
   * are also removed from the holder, so they can no longer be tapped.
   */
  public void destroy() {
    mListener = null;
    holder.removeAllViews();
    colorCircles.clear();
    colorCircles = null;
  }

  interface ColorSelectorListener {
    /**
     * Called when a color is selected.
     *
     * @param color color that was just selected
     */
    void onColorSelected(final int color);
  }
}
