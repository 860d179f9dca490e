/*
 * Row holder for a category item: passes the parent and R.layout.item_category to ViewHolderBase
 * and exposes the row's text view, which ButterKnife fills by id.
 */
package com.dorvira.murge.ui.interests;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;

class CategoryViewHolder extends ViewHolderBase
{
    @BindView(R.id.text) TextView text;

    public CategoryViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_category);
    }

}
