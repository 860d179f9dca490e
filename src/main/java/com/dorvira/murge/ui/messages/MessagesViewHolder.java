/*
 * Holds the views of one message row from item_message. The row type given to the constructor sets
 * its look once: unread rows show the badge and highlight, uploading rows are drawn at half
 * opacity, and read rows show neither.
 */
package com.dorvira.murge.ui.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class MessagesViewHolder extends ViewHolderBase {

    /**
     * Row types. The look is set only in the constructor, so a holder keeps the look of the type
     * it was created with.
     */
    static final int TYPE_UNREAD = 0;
    static final int TYPE_READ = 1;
    static final int TYPE_UPLOADING = 2;


    @BindView(R.id.highlight)
    View mHighlight;

    @BindView(R.id.desc)
    public TextView mDesc;

    @BindView(R.id.thumb1)
    ImageView thumb1;

    @BindView(R.id.thumb2)
    ImageView thumb2;

    @BindView(R.id.date_text)
    public TextView date;

    @BindView(R.id.badge)
    public ImageView badge;

    @BindView(R.id.options_button)
    ImageView optionsButton;

    @BindView(R.id.user_counter)
    public TextView counter;


    MessagesViewHolder(ViewGroup parent, int type) {

        // The fields are read right after super returns, so they must already be bound by then.
        super(parent, R.layout.item_message);
        MurgeFonts.setStyle(mDesc, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(date, MurgeFonts.Style.REGULAR);

        badge.setVisibility(type == TYPE_UNREAD ? View.VISIBLE : View.GONE);
        mHighlight.setVisibility(type == TYPE_UNREAD ? View.VISIBLE : View.GONE);
        // 0.5f means half opacity for rows still uploading; every other type is fully opaque.
        itemView.setAlpha(type == TYPE_UPLOADING ? 0.5f : 1.0f);

    }
}
