/*
 * Settings row with a label, an optional icon and a switch, configured from styled attributes read
 * by index from R.styleable.SettingsToggleItem. The switch holds the state: isChecked, setChecked
 * and the change listener all delegate to it. A tap anywhere on the row is forwarded to the
 * switch.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class SettingsToggleItem extends RelativeLayout {
    @BindView(R.id.text)
    TextView textView;
    @BindView(R.id.icon)
    ImageView iconView;
    @BindView(R.id.switch_view)
    Switch switchView;

    public SettingsToggleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_settings, this, true);
        ButterKnife.bind(this);

        MurgeFonts.setStyle(textView, MurgeFonts.Style.REGULAR);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingsToggleItem,
                0, 0);

        // Index 1 supplies the label text, and index 0 supplies the icon resource.
        CharSequence text = a.getText(1);
        textView.setText(text);

        int iconRes = a.getResourceId(0, 0);
        a.recycle();
        // An id of 0 means no icon attribute was given, so the icon is hidden.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        setOnClickListener((view) -> switchView.performClick());

        // Re-applies the current enabled state so the switch and the alpha match it from the
        // start.
        setEnabled(isEnabled());
    }

    public SettingsToggleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
        // A disabled row is drawn at half opacity, alongside its disabled switch.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
