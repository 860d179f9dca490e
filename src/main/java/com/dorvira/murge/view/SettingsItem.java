/*
 * Settings row that inflates a label, an editable text field and an optional arrow into itself. It
 * then configures them from styled XML attributes, read by index from R.styleable.SettingsItem.
 * Callers read the entered text through getText, or take the field itself through getEditText.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class SettingsItem extends LinearLayout {

    @BindView(R.id.textView)
    TextView label;

    @BindView(R.id.edit_text)
    EditText editText;

    @BindView(R.id.imgArrow)
    ImageView arrow;

    public SettingsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);
        ButterKnife.bind(this);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingsItem,
                0, 0);

        // Index 1 holds the label text; index 2 gives the line count, which defaults to one.
        CharSequence text = a.getText(1);

        int lines = a.getInt(2, 1);

        // Any count other than one switches the field to multi-line input with sentence capitals;
        // for example, 3 lines also caps the field at maxLines 3 below.
        if(lines!=1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }

        if(a.getBoolean(3, false)) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }

        // Index 0 hides the field. Only a visible field gets a row click that moves focus into it.
        if(a.getBoolean(0, false)) {
            editText.setVisibility(GONE);
        }
        else{
            editText.setVisibility(View.VISIBLE);
            setOnClickListener((view)-> editText.requestFocus());
        }

        label.setText(text);
        editText.setMaxLines(lines);
        // Recycled once every attribute has been read.
        a.recycle();

        MurgeFonts.setStyle(label, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(editText, MurgeFonts.Style.REGULAR);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }
}
