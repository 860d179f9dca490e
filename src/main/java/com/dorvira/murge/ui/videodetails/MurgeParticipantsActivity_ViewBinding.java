/*
 * Hooks murge_button in MurgeParticipantsActivity to onMurgeClick through a debouncing listener,
 * and removes that listener on unbind.
 */
package com.dorvira.murge.ui.videodetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class MurgeParticipantsActivity_ViewBinding implements Unbinder {
  private MurgeParticipantsActivity target;

  private View view2131362313;

  public MurgeParticipantsActivity_ViewBinding(MurgeParticipantsActivity target) {
    // For an activity, the window's decor view is the search root, so any view in its content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public MurgeParticipantsActivity_ViewBinding(final MurgeParticipantsActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.murge_button, "method 'onMurgeClick'");
    view2131362313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMurgeClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. The first one detaches the button's listener and drops the stored
    // view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131362313.setOnClickListener(null);
    view2131362313 = null;
  }
}
