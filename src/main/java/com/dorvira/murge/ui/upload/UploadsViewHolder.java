/*
 * Row holder for the uploads list. It passes item_upload and the parent to ViewHolderBase, holds
 * the row's image, three texts and its retry and remove buttons for UploadsAdapter to fill on each
 * bind, and sets fonts for the title (medium) and the two other texts (light).
 */
package com.dorvira.murge.ui.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class UploadsViewHolder extends ViewHolderBase {
    @BindView(R.id.user_image)
    ImageView mUserImage;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.desc)
    public TextView mDesc;
    @BindView(R.id.progress)
    public TextView mProgress;
    @BindView(R.id.retry_button)
    View mRetryButton;
    @BindView(R.id.remove_button)
    View mRemoveButton;

    UploadsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_upload);
        MurgeFonts.setStyle(mTitle, MurgeFonts.Style.MEDIUM);
        MurgeFonts.setStyle(mDesc, MurgeFonts.Style.LIGHT);
        MurgeFonts.setStyle(mProgress, MurgeFonts.Style.LIGHT);
    }
}
