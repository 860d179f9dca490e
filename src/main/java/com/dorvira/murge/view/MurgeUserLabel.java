/*
 * Abstract label view that inflates a single text field, sets it to the regular font style and
 * lets callers change its text through setText. Subclasses supply what onClick does.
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

public abstract class MurgeUserLabel extends RelativeLayout {

    @BindView(R.id.label_text)
    TextView labelText;

    public MurgeUserLabel(Context context) {
        this(context, null);
    }

    public MurgeUserLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MurgeUserLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot set to true places the layout's views under this view before
        // ButterKnife.bind looks up labelText.
        LayoutInflater.from(context).inflate(R.layout.murge_user_label, this, true);
        ButterKnife.bind(this);
        MurgeFonts.setStyle(labelText, MurgeFonts.Style.REGULAR);
    }

    public void setText(String text) {
        labelText.setText(text);
    }

    public abstract void onClick();
}
