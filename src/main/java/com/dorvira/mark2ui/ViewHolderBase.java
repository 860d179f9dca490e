/*
 * Base RecyclerView holder that inflates the given layout against the parent without attaching it,
 * then lets ButterKnife bind the subclass's fields to that item view.
 */
package com.dorvira.mark2ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(ViewGroup parent, int layoutResource) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false));
        ButterKnife.bind(this, itemView);
    }
}
