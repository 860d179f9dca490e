/*
 * Inflates the title_bar layout into itself, binds its title TextView and sets its text, from the
 * first TitleBar attribute, in the regular font.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class TitleBar extends RelativeLayout {

    @BindView(R.id.title)
    TextView titleTextView;

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflation must come before bind, which looks up R.id.title among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        ButterKnife.bind(this);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TitleBar,
                0, 0);

        // getText returns null when the attribute is absent; setTitleText turns that into an empty
        // title.
        CharSequence title = a.getText(0);
        a.recycle();
        setTitleText(title);

        MurgeFonts.setStyle(titleTextView, MurgeFonts.Style.REGULAR);
    }

    public void setTitleText(CharSequence title) {
        this.titleTextView.setText(title != null ? title : "");
    }
}
