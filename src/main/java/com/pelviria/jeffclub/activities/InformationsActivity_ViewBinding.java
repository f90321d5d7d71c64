/*
 * Binds InformationsActivity's progress bar, toolbar and info container from its layout on
 * construction. On unbind it sets them back to null, so the activity stops holding its views.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class InformationsActivity_ViewBinding implements Unbinder {
  private InformationsActivity target;

  @UiThread
  public InformationsActivity_ViewBinding(InformationsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view has to be
    // set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InformationsActivity_ViewBinding(InformationsActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The container is found without a type check and stays a plain View, unlike the two typed
    // lookups above.
    target.infoContainer = Utils.findRequiredView(source, R.id.infoContainer, "field 'infoContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InformationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.toolbar = null;
    target.infoContainer = null;
  }
}
