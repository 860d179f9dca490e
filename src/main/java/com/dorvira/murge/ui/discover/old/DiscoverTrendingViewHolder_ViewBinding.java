/*
 * Fills mHolder of a DiscoverTrendingViewHolder from content_holder and clears it on unbind. The
 * lookup fails if that view is missing or is not a RecyclerView.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverTrendingViewHolder_ViewBinding implements Unbinder {
    private DiscoverTrendingViewHolder target;

    public DiscoverTrendingViewHolder_ViewBinding(DiscoverTrendingViewHolder target, View source) {
        this.target = target;

        target.mHolder = Utils.findRequiredViewAsType(source, R.id.content_holder, "field 'mHolder'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DiscoverTrendingViewHolder target = this.target;
        // Repeating unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHolder = null;
    }
}
