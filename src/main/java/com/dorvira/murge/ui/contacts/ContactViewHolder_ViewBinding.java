/*
 * Looks up the contact row's initials, thumbnail, name, email and follow-button views under a
 * source view and stores them on a ContactViewHolder. unbind nulls them again. Each lookup throws,
 * naming the field, if the id is absent or holds a view of another type.
 */
package com.dorvira.murge.ui.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonRound;

public class ContactViewHolder_ViewBinding implements Unbinder {
  private ContactViewHolder target;

  public ContactViewHolder_ViewBinding(ContactViewHolder target, View source) {
    this.target = target;

    target.initials = Utils.findRequiredViewAsType(source, R.id.initials, "field 'initials'", TextView.class);
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The email id comes from another package's R class rather than the app's own, so the row
    // layout must hold a view with that id.
    target.email = Utils.findRequiredViewAsType(source, com.twilio.verification.R.id.email, "field 'email'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'button'", MurgeButtonRound.class);
  }

  @Override
  public void unbind() {
    ContactViewHolder target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.initials = null;
    target.thumb = null;
    target.name = null;
    target.email = null;
    target.button = null;
  }
}
