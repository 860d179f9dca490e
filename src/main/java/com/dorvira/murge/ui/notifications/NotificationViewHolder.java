/*
 * Holds the views of one notification row from item_notification: description, date, user image,
 * thumbnail and follow button. Only the description gets a font style here, the regular weight.
 */
package com.dorvira.murge.ui.notifications;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeButtonRound;

class NotificationViewHolder extends ViewHolderBase {

    @BindView(R.id.desc)
    public TextView mDesc;

    @BindView(R.id.date)
    public TextView mDate;

    @BindView(R.id.user_image)
    ImageView mUserImage;

    @BindView(R.id.thumb)
    public ImageView mThumb;

    @BindView(R.id.follow_button)
    public MurgeButtonRound mFollowButton;

    public NotificationViewHolder(ViewGroup parent) {
        // The description is styled right after this, so it must already be bound when super
        // returns.
        super(parent, R.layout.item_notification);

        MurgeFonts.setStyle(mDesc, MurgeFonts.Style.REGULAR);

    }
}
