/*
 * Binds RecordFilterChoosePeopleActivity's view fields to views under a root, and connects the
 * add-people and back buttons to the activity's handlers. unbind undoes both. Each lookup throws
 * with the quoted field description if a required id is missing or has the wrong type. The two
 * clickable views are kept privately so their listeners can be cleared later, and unbind may run
 * only once.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.MurgeButtonWide;
import com.dorvira.murge.view.TitleBar;

public class RecordFilterChoosePeopleActivity_ViewBinding implements Unbinder {
  private RecordFilterChoosePeopleActivity target;

  private View addPeopleButtonClick;
  private View backButtonClick;

  public RecordFilterChoosePeopleActivity_ViewBinding(RecordFilterChoosePeopleActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RecordFilterChoosePeopleActivity_ViewBinding(RecordFilterChoosePeopleActivity target, View source) {
    this.target = target;

    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    target.searchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'searchList'", RecyclerView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.searchTopBar = Utils.findRequiredViewAsType(source, R.id.search_top_bar, "field 'searchTopBar'", TitleBar.class);
    View view = Utils.findRequiredView(source, R.id.add_people_button, "field 'addPeopleButon' and method 'onAddPeoplePressed'");
    // The button is checked to be a MurgeButtonWide for the field, while the private copy keeps
    // the plain View for unbind.
    target.addPeopleButon = Utils.castView(view, R.id.add_people_button, "field 'addPeopleButon'", MurgeButtonWide.class);
    addPeopleButtonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPeoplePressed();
      }
    });
    target.selectedPeopleScrollView = Utils.findRequiredViewAsType(source, R.id.selected_people_scroll_view, "field 'selectedPeopleScrollView'", ViewGroup.class);
    target.selectedPeopleContainer = Utils.findRequiredViewAsType(source, R.id.selected_people_container, "field 'selectedPeopleContainer'", ViewGroup.class);
    // The back button has only a handler and no field on the activity, so this private reference
    // is the only one unbind can use to clear its listener.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed'");
    backButtonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    RecordFilterChoosePeopleActivity target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEditText = null;
    target.searchList = null;
    target.loadingText = null;
    target.searchTopBar = null;
    target.addPeopleButon = null;
    target.selectedPeopleScrollView = null;
    target.selectedPeopleContainer = null;

    // Removing the listeners drops the anonymous objects that capture the activity.
    addPeopleButtonClick.setOnClickListener(null);
    addPeopleButtonClick = null;
    backButtonClick.setOnClickListener(null);
    backButtonClick = null;
  }
}
