/*
 * Binds the activity's three tab buttons to its fields, and attaches debouncing click listeners to
 * those buttons and to the back button. The one-argument constructor searches the window's decor
 * view, so the whole layout is covered. unbind runs once: it clears the fields and every listener,
 * and throws if called again.
 */
package com.dorvira.murge.ui.contacts;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeTabButton;

public class AddFriendsActivity_ViewBinding implements Unbinder {
  private AddFriendsActivity target;

  private View contactsTabView;
  private View facebookTabView;
  private View suggestedTabView;
  private View backButtonView;

  public AddFriendsActivity_ViewBinding(AddFriendsActivity target) {
    // Using the decor view as the root lets the lookup find ids anywhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public AddFriendsActivity_ViewBinding(final AddFriendsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_contacts, "field 'contactsTab' and method 'onContactsClicked'");
    target.contactsTab = Utils.castView(view, R.id.button_contacts, "field 'contactsTab'", MurgeTabButton.class);
    contactsTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_swellr, "field 'facebookTab' and method 'onFacebookClicked'");
    target.facebookTab = Utils.castView(view, R.id.button_swellr, "field 'facebookTab'", MurgeTabButton.class);
    facebookTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_suggested, "field 'suggestedTab' and method 'onSuggestedClicked'");
    target.suggestedTab = Utils.castView(view, R.id.button_suggested, "field 'suggestedTab'", MurgeTabButton.class);
    suggestedTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuggestedClicked();
      }
    });
    // The back button has no field on the activity, so only its view is kept, for unbind to
    // detach.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddFriendsActivity target = this.target;
    // A null target means unbind has already run, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsTab = null;
    target.facebookTab = null;
    target.suggestedTab = null;

    // Each listener captures the activity, so clearing them here releases those references.
    contactsTabView.setOnClickListener(null);
    contactsTabView = null;
    facebookTabView.setOnClickListener(null);
    facebookTabView = null;
    suggestedTabView.setOnClickListener(null);
    suggestedTabView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
