/*
 * Holds one beat row: song name, artist, play button, progress bar and loading view. The
 * constructor inflates the row layout and applies semibold and regular fonts to the two labels.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

class PickBeatViewHolder extends ViewHolderBase {

    @BindView(R.id.name)
    public TextView mName;
    @BindView(R.id.artist)
    TextView mArtist;
    @BindView(R.id.play_button)
    ImageView mPlayButton;
    @BindView(R.id.progress_bar)
    public ProgressBarView mProgress;
    /**
     * Shown while a preview is loading and hidden once it plays.
     */
    @BindView(R.id.loading_animation)
    View mLoading;

    PickBeatViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_pick_beat_overlay);
        MurgeFonts.setStyle(mName, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(mArtist, MurgeFonts.Style.REGULAR);
    }
}
