/*
 * Finds the required RecyclerView with id videos_list and stores it in the target's list field,
 * failing if the view is missing or of the wrong type. unbind drops the target and nulls list;
 * calling it again throws IllegalStateException.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class ProfilePagerGemsFragment_ViewBinding implements Unbinder {
  private ProfilePagerGemsFragment target;

  public ProfilePagerGemsFragment_ViewBinding(ProfilePagerGemsFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.videos_list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfilePagerGemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
