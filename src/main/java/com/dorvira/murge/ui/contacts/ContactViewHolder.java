/*
 * Row holder shared by both add-friends adapters. It is built with the item_contact layout through
 * ViewHolderBase and sets the fonts of the name and secondary line. Each adapter fills in the
 * text, avatar and follow button for its rows.
 */
package com.dorvira.murge.ui.contacts;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeButtonRound;

class ContactViewHolder extends ViewHolderBase {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.initials)
    TextView initials;
    @BindView(R.id.follow_button)
    MurgeButtonRound button;
    @BindView(R.id.thumb)
    ImageView thumb;

    public ContactViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_contact);
        // name and email are styled right after the super call, so they must already be bound by
        // then.
        MurgeFonts.setStyle(name, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(email, MurgeFonts.Style.REGULAR);
    }
}
