/*
 * Fills the image and name fields of a DiscoverUserViewHolder from its row view and nulls them on
 * unbind. Both lookups fail if the id is missing or has a different view class.
 */
package com.dorvira.murge.ui.discover.old;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class DiscoverUserViewHolder_ViewBinding implements Unbinder {
    private DiscoverUserViewHolder target;

    public DiscoverUserViewHolder_ViewBinding(DiscoverUserViewHolder target, View source) {
        this.target = target;

        target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        DiscoverUserViewHolder target = this.target;
        // unbind works once, and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mThumb = null;
        target.name = null;
    }
}
