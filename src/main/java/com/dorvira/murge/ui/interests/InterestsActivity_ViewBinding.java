/*
 * ButterKnife binding for InterestsActivity. The constructor finds each required view in the
 * source view, casts it to its field type and stores it on the activity. It also attaches
 * debouncing click listeners that call the back, skip, continue and save handlers. The button
 * views are kept in fields of this object so unbind can later remove their listeners. unbind
 * clears every bound field and listener and may run only once.
 */
package com.dorvira.murge.ui.interests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;
import com.dorvira.murge.view.TitleBar;

public class InterestsActivity_ViewBinding implements Unbinder {
  private InterestsActivity target;

  private View backButtonView;
  private View skipButtonView;
  private View continueButtonView;
  private View saveButtonView;

  public InterestsActivity_ViewBinding(InterestsActivity target) {
    // Binding an activity searches its window decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public InterestsActivity_ViewBinding(final InterestsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // ViewGroup; the message names the field.
    target.catHolder1 = Utils.findRequiredViewAsType(source, R.id.category_text_1, "field 'catHolder1'", ViewGroup.class);
    target.catHolder2 = Utils.findRequiredViewAsType(source, R.id.category_text_2, "field 'catHolder2'", ViewGroup.class);
    target.catHolder3 = Utils.findRequiredViewAsType(source, R.id.category_text_3, "field 'catHolder3'", ViewGroup.class);
    target.catHolder4 = Utils.findRequiredViewAsType(source, R.id.category_text_4, "field 'catHolder4'", ViewGroup.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    // Views bound as plain View are stored directly; the same view is also kept in backButtonView
    // for unbind.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = view;
    backButtonView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives right after another,
    // then calls doClick, which forwards to the activity handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onSkipClicked'");
    // castView checks the found view against TextView and fails with an error naming the field if
    // the type differs.
    target.skipButton = Utils.castView(view, R.id.skip_button, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueClicked'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", TextView.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
    target.topicsList = Utils.findRequiredViewAsType(source, R.id.topics_list, "field 'topicsList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = view;
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_text, "field 'selectedText'", TextView.class);
  }

  @Override
  public void unbind() {
    InterestsActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.catHolder1 = null;
    target.catHolder2 = null;
    target.catHolder3 = null;
    target.catHolder4 = null;
    target.titleBar = null;
    target.backButton = null;
    target.skipButton = null;
    target.continueButton = null;
    target.topicsList = null;
    target.saveButton = null;
    target.selectedText = null;

    // Listeners reach the activity through target, so they are removed along with the stored
    // views.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
