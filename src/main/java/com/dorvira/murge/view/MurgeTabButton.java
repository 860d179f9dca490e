/*
 * Builds a tab from an inflated layout holding a text label, a selection line and a lower accent
 * line. The constructor reads android:text plus the tab's own attributes: whether to hide the
 * accent line, and the selection line's colour and height. setSelected switches between two looks.
 * Selected shows bold text, full text colour and a visible selection line. Unselected shows
 * regular, medium-colour text with the line gone.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class MurgeTabButton extends RelativeLayout {

    @BindView(R.id.text)
    TextView label;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.lowerLineGray)
    View accentLine;

    private boolean shouldHideAccentLine = false;

    public MurgeTabButton(Context context) {
        this(context, null);
    }

    public MurgeTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.murge_tab_button, this, true);
        ButterKnife.bind(this);

        MurgeFonts.setStyle(label, MurgeFonts.Style.REGULAR);

        // A one-entry attribute array, so index 0 below is android:text. It is null when unset,
        // and the label then keeps its layout text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        // determine if user sets to hide lower accent line
        a = getContext().obtainStyledAttributes(attrs, R.styleable.MurgeTabButton, 0, 0);
        shouldHideAccentLine = a.getBoolean(0, false);

        // Indices 1 and 2 of MurgeTabButton hold the line colour, which defaults to the accent
        // colour, and the line height, which defaults to -1.
        int lineColor = a.getColor(1, getResources().getColor(R.color.accent));
        int lineHeight = a.getInt(2, -1);
        a.recycle();

        line.setBackgroundColor(lineColor);
        if (shouldHideAccentLine) {
            accentLine.setVisibility(GONE);
        } else {
            accentLine.setVisibility(VISIBLE);
        }

        // Only a positive height overrides the layout. The value goes straight into the layout
        // params, so it is taken as pixels.
        if (lineHeight > 0) {
            line.getLayoutParams().height = lineHeight;
        } else {
            accentLine.setVisibility(shouldHideAccentLine ? GONE : VISIBLE);
        }

        if (text != null) {
            label.setText(text.toString());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        MurgeFonts.setStyle(label, selected ? MurgeFonts.Style.BOLD : MurgeFonts.Style.REGULAR);
        label.setTextColor(getResources().getColor(selected ? R.color.textColor : R.color.textColorMedium));
        line.setVisibility(selected ? VISIBLE : GONE);
    }
}
