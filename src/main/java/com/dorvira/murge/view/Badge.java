/*
 * A small text badge that hides itself when there is nothing worth showing. It inflates its
 * layout, binds the text view and sets the regular font.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class Badge extends RelativeLayout {

  @BindView(R.id.badge_text) TextView badge;

  public Badge(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Badge(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.view_badge, this, true);
    ButterKnife.bind(this);

    MurgeFonts.setStyle(badge, MurgeFonts.Style.REGULAR);
  }

  public void setText(String text) {
    badge.setText(text);

    // Null, empty and "0" all hide the badge, so setText("0") gives GONE and "12" gives VISIBLE.
    // The text is still written to the TextView before the check.
    boolean isVisible = (text != null && text.length() != 0 && !text.equals("0"));
    setVisibility(isVisible ? VISIBLE : GONE);
  }
}
