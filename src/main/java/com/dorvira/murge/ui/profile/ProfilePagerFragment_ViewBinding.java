/*
 * Finds the required RecyclerView with id videos_list in the inflated root and stores it in the
 * fragment's list field, failing if it is missing or of another type. unbind clears that field and
 * works once only; a second call throws IllegalStateException.
 */
package com.dorvira.murge.ui.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class ProfilePagerFragment_ViewBinding implements Unbinder {
  private ProfilePagerFragment target;

  public ProfilePagerFragment_ViewBinding(ProfilePagerFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.videos_list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfilePagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
