/*
 * Assigns the topic, date, thumbnail, video count and tick views of a row to MurgeViewHolder's
 * fields, and nulls them on unbind.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class MurgeViewHolder_ViewBinding implements Unbinder {
    private MurgeViewHolder target;

    public MurgeViewHolder_ViewBinding(MurgeViewHolder target, View source) {
        this.target = target;

        // Each typed lookup throws if the id is absent or the view has the wrong class.
        target.mTopic = Utils.findRequiredViewAsType(source, R.id.topic, "field 'mTopic'", TextView.class);
        target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
        // mTick is fetched without a type check, so any view type is accepted there.
        target.mTick = Utils.findRequiredView(source, R.id.tick, "field 'mTick'");
    }

    @Override
    public void unbind() {
        MurgeViewHolder target = this.target;
        // Unbinding twice throws; the target is dropped before its fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopic = null;
        target.mDate = null;
        target.mThumb = null;
        target.mVideoCount = null;
        target.mTick = null;
    }
}
