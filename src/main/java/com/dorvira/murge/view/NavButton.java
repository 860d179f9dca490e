/*
 * Button made of a label, an icon and a badge, configured from XML attributes. The constructor
 * reads the label and two icon resources, one for the selected and one for the unselected state,
 * and shows the unselected icon, or hides the icon when none is given. setSelected swaps font
 * weight, text color and icon between the two states, and setBadge shows a count.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class NavButton extends RelativeLayout {
    @BindView(R.id.buttonText)
    TextView textView;
    @BindView(R.id.buttonIcon)
    ImageView icon;
    @BindView(R.id.badge)
    Badge badge;

    int activeResourceId = 0;
    int inactiveResourceId = 0;

    public NavButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_nav_button, this, true);
        ButterKnife.bind(this);

        // Indices into R.styleable.NavButton: text, active icon, inactive icon
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NavButton, 0,0);
        // Absent resource attributes come back as 0, which the check below treats as no icon.
        CharSequence text = a.getText(2);
        activeResourceId = a.getResourceId(0, 0);
        inactiveResourceId = a.getResourceId(1, 0);
        // The TypedArray must be recycled once its values are read.
        a.recycle();

        textView.setText(text);

        if (inactiveResourceId > 0) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(inactiveResourceId);
        } else {
            icon.setVisibility(GONE);
        }

        // Starts bold whatever the selection; setSelected switches to regular when unselected.
        MurgeFonts.setStyle(textView, MurgeFonts.Style.BOLD);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        MurgeFonts.setStyle(textView, selected ? MurgeFonts.Style.BOLD : MurgeFonts.Style.REGULAR);
        textView.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.textColorPrimary : R.color.textColorLight));
        icon.setImageResource(selected ? activeResourceId : inactiveResourceId);
    }

    /**
     * Shows the number as text, e.g. 3 becomes "3"; zero is shown as "0", not hidden.
     */
    public void setBadge(int count) { badge.setText(""+count); }
}
