/*
 * Holder for a section heading row in the contacts list. It inflates item_list_section and gives
 * its text view the bold font style.
 */
package com.dorvira.murge.ui.contacts;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class ListSectionViewHolder extends ViewHolderBase {
    @BindView(R.id.text)
    TextView   text;

    public ListSectionViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_list_section);

        // Relies on text being bound by the base constructor; otherwise setStyle would receive
        // null.
        MurgeFonts.setStyle(text, MurgeFonts.Style.BOLD);
    }
}
