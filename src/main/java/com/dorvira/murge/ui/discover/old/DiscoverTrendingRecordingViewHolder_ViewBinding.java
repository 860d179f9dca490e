/*
 * Fills the two image fields of a DiscoverTrendingRecordingViewHolder from its row view and nulls
 * them on unbind. Both ids must exist in source as image views, and unbind works only once.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverTrendingRecordingViewHolder_ViewBinding implements Unbinder {
    private DiscoverTrendingRecordingViewHolder target;

    public DiscoverTrendingRecordingViewHolder_ViewBinding(DiscoverTrendingRecordingViewHolder target, View source) {
        this.target = target;

        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.mUserThumb = Utils.findRequiredViewAsType(source, R.id.user_thumb, "field 'mUserThumb'", ImageView.class);
    }

    @Override
    public void unbind() {
        DiscoverTrendingRecordingViewHolder target = this.target;
        // A second call throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mThumb = null;
        target.mUserThumb = null;
    }
}
