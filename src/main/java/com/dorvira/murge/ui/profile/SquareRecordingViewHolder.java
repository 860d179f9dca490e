/*
 * Holds one square recording cell inflated from item_square_recording into the given parent, with
 * its thumbnail ImageView annotated for binding to iv_recording_thumb.
 */
package com.dorvira.murge.ui.profile;

import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;

public class SquareRecordingViewHolder extends ViewHolderBase {

    @BindView(R.id.iv_recording_thumb)
    public ImageView mThumb;

    public SquareRecordingViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_square_recording);
    }
}
