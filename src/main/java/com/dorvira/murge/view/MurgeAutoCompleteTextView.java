/*
 * A text field that suggests hashtags and users for the space-delimited word under the cursor,
 * starting from the first typed character. The tokenizer finds word boundaries by spaces and
 * appends a space after a chosen suggestion, and destroy releases the adapter's data.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class MurgeAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Each instance holds its own adapter. Init creates it, and destroy clears this instance's
     * one.
     */
    private MurgeAutoCompleteAdapter autocompleteAdapter;

    public MurgeAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public MurgeAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MurgeAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        autocompleteAdapter = new MurgeAutoCompleteAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
        setAdapter(autocompleteAdapter);
        // With a threshold of 1, a lone '#' or '@' already reaches the filter.
        setThreshold(1);

        // Tokens are separated by spaces
        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;

                while (i > 0 && text.charAt(i - 1) != ' ') {
                    i--;
                }
                while (i < cursor && text.charAt(i) == ' ') {
                    i++;
                }

                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }

                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);

                        return sp;
                    } else {
                        return text + " ";
                    }
                }
            }
        });
    }

    /**
     * A second call finds the field null and only sets it to null again.
     */
    public void destroy() {
        if (autocompleteAdapter != null) {
            autocompleteAdapter.destroy();
        }
        autocompleteAdapter = null;
    }
}
