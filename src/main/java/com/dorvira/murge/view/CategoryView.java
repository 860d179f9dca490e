/*
 * A category tile showing a thumbnail, a name and a Badge counter. It inflates its layout, binds
 * the three views and sets the font. The setters write straight into those views.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class CategoryView extends RelativeLayout {

  @BindView(R.id.thumb_category) ImageView thumb;
  @BindView(R.id.text) TextView text;
  @BindView(R.id.counter) Badge counter;

  public CategoryView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.item_category, this, true);
    ButterKnife.bind(this);

    MurgeFonts.setStyle(text, MurgeFonts.Style.REGULAR);
  }

  public void setName(String name) {
    this.text.setText(name);
  }

  public void setImage(int res) {
    // Loads the image from a resource id through ImageLoader into the thumbnail.
    ImageLoader.into(thumb).load(res);
  }

  public void setCounter(int counter) {
    // The int is turned into a string for Badge.setText, so a count of 0 becomes "0" and hides the
    // badge.
    this.counter.setText("" + counter);
  }
}
