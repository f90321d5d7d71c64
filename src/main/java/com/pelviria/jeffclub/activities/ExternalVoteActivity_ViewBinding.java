/*
 * Fills ExternalVoteActivity's progress bar, web view and toolbar fields from its layout, and
 * empties them again on unbind. The binding must be built after the activity's layout is in place,
 * because each lookup needs its view to exist already.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class ExternalVoteActivity_ViewBinding implements Unbinder {
  private ExternalVoteActivity target;

  @UiThread
  public ExternalVoteActivity_ViewBinding(ExternalVoteActivity target) {
    // Searches the window's decor view, which holds whatever content view the activity has set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExternalVoteActivity_ViewBinding(ExternalVoteActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field in its message, when the id is missing or the
    // view is not of the given class.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExternalVoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.webview = null;
    target.toolbar = null;
  }
}
