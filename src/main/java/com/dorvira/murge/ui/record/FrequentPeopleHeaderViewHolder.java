/*
 * Holds a section label row, inflated from its own layout with a bold title; FrequentPeopleAdapter
 * sets the text for each label position.
 */
package com.dorvira.murge.ui.record;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class FrequentPeopleHeaderViewHolder extends ViewHolderBase {
    @BindView(R.id.title)
    public TextView mTitle;
    public FrequentPeopleHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_frequent_people_header);
        MurgeFonts.setStyle(mTitle, MurgeFonts.Style.BOLD);
    }
}
