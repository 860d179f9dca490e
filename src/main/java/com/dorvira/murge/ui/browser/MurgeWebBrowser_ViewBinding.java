/*
 * Wires the browser activity's annotated fields and its close button. The constructor looks up
 * each required view in the source hierarchy, assigns it to the target and attaches a debouncing
 * click listener that calls back(). unbind reverses this once, nulling the fields and detaching
 * the listener.
 */
package com.dorvira.murge.ui.browser;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

public class MurgeWebBrowser_ViewBinding implements Unbinder {
  private MurgeWebBrowser target;

  private View btnCloseView;

  public MurgeWebBrowser_ViewBinding(MurgeWebBrowser target) {
    // For an activity, the window's decor view is the root that every lookup searches.
    this(target, target.getWindow().getDecorView());
  }

  public MurgeWebBrowser_ViewBinding(final MurgeWebBrowser target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or has the wrong type, so a mismatched layout
    // fails here rather than at first use.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.progressBarView = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBarView'", ProgressBarView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'back'");
    // Kept so that unbind can detach the listener later.
    btnCloseView = view;
    // The debouncing listener drops a second click that arrives straight after the first, so
    // back() is not called twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MurgeWebBrowser target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.title = null;
    target.progressBarView = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
