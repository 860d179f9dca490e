/*
 * Header row holder that inflates item_discover_header and shows a title in the bold font style.
 * The title field is public so callers can set its text.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class DiscoverHeaderViewHolder extends ViewHolderBase {
    @BindView(R.id.title)
    public TextView mTitle;

    public DiscoverHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discover_header);
        MurgeFonts.setStyle(mTitle, MurgeFonts.Style.BOLD);
    }
}
