/*
 * Base for profile adapters whose items are recording ids. It passes the empty-state texts, icon,
 * endless arrow and button through to EndlessListAdapter, then sets mCenterNoItemsText to false
 * after the base constructor has run. Subclasses must implement updatePosition.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.EndlessListAdapter;

import java.util.List;

abstract class UserProfileAdapter<T extends RecyclerView.ViewHolder> extends EndlessListAdapter<T, Long> {

    UserProfileAdapter(List<Long> dataset, String centerNoItemsText, String noItemsText,
                       int noItemsIconRes, int endlessArrowRes, String noItemsButtonText,
                       View.OnClickListener noItemsButtonListener) {
        super(dataset, centerNoItemsText, noItemsText, noItemsIconRes, endlessArrowRes, noItemsButtonText, noItemsButtonListener);
        mCenterNoItemsText = false;
    }

    abstract void updatePosition(int position);
}
